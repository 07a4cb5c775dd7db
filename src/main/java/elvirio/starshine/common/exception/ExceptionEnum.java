/*
 * Lists the exception kinds that BusinessException constructors accept; there is only NULL.
 */
package elvirio.starshine.common.exception;

/**
 * 异常类型
 */
public enum ExceptionEnum {
	NULL
}
