package soja.sysmanager;

import java.io.Serializable;

/**
 * 公告
 */
public interface Broadcast extends Serializable {
}
