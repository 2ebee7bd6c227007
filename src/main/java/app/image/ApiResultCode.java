/*
 * Pairs each API result constant with a fixed integer code that getCode returns; OK carries 0 and
 * every other constant carries a positive code.
 */
package app.image;

public enum ApiResultCode {
	OK(0),
	TOKEN_EXPIRED(401),
	REGISTRATION_FAILED(5001),
	INVALID_USER_INPUT(5002),
	USER_NAME_UNAVAILABLE(5003),
	USER_ALREADY_EXIST_ERROR(5004),
	CAMERA_ALREADY_EXIST(5005),
	USER_LOGIN_FAILED(6001),
	LOGIN_USER_INVALID_CREDENTIAL(6002),
	LOGIN_USER_NOT_EXIST(6003),
	SERVER_NO_DATA_FOUND_ERROR(8008),
	SERVER_DUPLICATE_DATA_FOUND_ERROR(8009),
	;

	private final int code;
	ApiResultCode(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}
}
