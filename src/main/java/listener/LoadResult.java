package listener;

/**
 * The outcome of a load, carrying its payload.
 */
public class LoadResult<T> {
    /**
     * Stored as given. The constructor checks nothing, so null is kept too.
     */
    public final T data;

    public LoadResult(T data) {
        this.data = data;
    }
}
