package elvirio.starshine.common.exception;

/**
 * 业务异常
 */
public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数
	 * 
	 * @param cause 原异常
	 * @param exceptionEnum 异常类型
	 * @param message 异常描述信息
	 */
	public BusinessException(Throwable cause, ExceptionEnum exceptionEnum, String message) {
		super(message, cause);
	}

	/**
	 * 构造函数
	 * 
	 * @param exceptionEnum 异常类型
	 * @param message 异常描述信息
	 */
	public BusinessException(ExceptionEnum exceptionEnum, String message) {
		super(message);
	}
}
