/*
 * Single-method check that rejects an unacceptable value by throwing UnauthorizedException rather
 * than returning a result.
 */
package soja.validator;

import soja.base.UnauthorizedException;

/**
 * 值的检查 (如密码规则), 不合格时抛出异常
 */
public interface Validator {
	public void validate(String value) throws UnauthorizedException;
}
