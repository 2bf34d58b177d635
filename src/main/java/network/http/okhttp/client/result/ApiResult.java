package network.http.okhttp.client.result;

import java.util.List;

/**
 * The envelope whose data is a JSON array of T.
 */
public class ApiResult<T> extends CountableData {
    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
