package im.actor.runtime.json;

public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }

    interface Call<R> {
        R call() throws org.json.JSONException;
    }

    /**
     * Runs an org.json call and gives its failure as this package's exception.
     */
    static <R> R wrap(Call<R> call) throws JSONException {
        try {
            return call.call();
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
