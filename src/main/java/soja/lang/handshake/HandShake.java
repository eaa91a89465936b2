/*
 * Copies values from a provider to a receiver by matching the names in their defineHand maps, then
 * setting the receiver property named by each matching entry through ReflectUtils.
 */
package soja.lang.handshake;

import java.util.Iterator;
import java.util.Map;

import soja.base.SojaLevel;
import soja.base.SojaLog;
import soja.tools.ReflectUtils;

/**
 * 连结两个对象: 接收方声明的每个属性, 取提供方同名的值, 通过 setXxx 设置
 */
public class HandShake {
	public static void handShake(HandShakeable provider, HandShakeable receiver) {
		// A missing party or a null map ends the handshake quietly, with nothing set.
		if (provider == null || receiver == null)
			return;
		Map given = provider.defineHand();
		Map wanted = receiver.defineHand();
		if (given == null || wanted == null)
			return;
		for (Iterator it = wanted.keySet().iterator(); it.hasNext();) {
			Object name = it.next();
			HandData want = (HandData) wanted.get(name);
			HandData give = (HandData) given.get(name);
			// A name is skipped when the provider lacks it or the receiver entry names no
			// property. For example, a receiver entry "APPDBS" → property "dbConnection" receives
			// the provider's APPDBS value.
			if (give == null || want == null || want.getProperty() == null)
				continue;
			try {
				ReflectUtils.setValue(receiver, want.getProperty(), give.getValue());
			} catch (RuntimeException e) {
				SojaLog.log(SojaLevel.WARNING, "连结 " + name + " 到 " + receiver.getClass().getName() + "." + want.getProperty() + " 失败", e);
			}
		}
	}
}
