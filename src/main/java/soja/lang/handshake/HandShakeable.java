package soja.lang.handshake;

import java.util.Map;

/**
 * 可与其它对象连结的对象
 */
public interface HandShakeable {
	/**
	 * 连结属性: 名称与 HandData 的对应. 提供方给出名称对应的值; 接收方给出名称对应的属性,
	 * 连结时以提供方同名的值设置该属性
	 */
	Map defineHand();
}
