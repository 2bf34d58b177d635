package network.http.okhttp.client.result;

/**
 * The envelope whose data is one object of T.
 */
public class ApiResponse<T> extends CountableData {
    private T data;

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
