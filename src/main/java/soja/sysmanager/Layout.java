package soja.sysmanager;

import java.io.Serializable;

/**
 * 页面布局
 */
public interface Layout extends Serializable {
}
