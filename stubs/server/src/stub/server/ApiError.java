/*
 * Stand-in for the app's API server: a failed call, answered as {"resultCode":code,"resultMsg":..}.
 * Code 0 is a plain failure; 1030101 makes the app log out (bad or missing access_token).
 */
package stub.server;

final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    final int code;

    ApiError(int code, String message) {
        super(message, null, false, false);
        this.code = code;
    }

    static ApiError fail(String message) {
        return new ApiError(0, message);
    }
}
