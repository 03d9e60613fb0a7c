package adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter that hands every call to the adapter it wraps; subclasses such as AdmobNativeAdapter
 * override the calls to add rows of their own and shift the wrapped positions.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class AdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Raw type, so our RecyclerView.ViewHolder is passed to whatever holder type the wrapped
    // adapter declares, unchecked. A holder handed to the wrapped adapter must be one it created
    // itself.
    private final RecyclerView.Adapter wrapped;

    public AdapterWrapper(RecyclerView.Adapter<?> wrapped) {
        this.wrapped = wrapped;
    }

    /**
     * Rebinds every row, so changes in the wrapped adapter's data show.
     */
    public void refreshAds() {
        // This notifies only the wrapper. This class registers no observer on the wrapped adapter,
        // so its own notify calls do not reach a RecyclerView showing the wrapper.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Positions go through unchanged; a subclass that adds rows must map to the wrapped
        // position first.
        wrapped.onBindViewHolder(holder, position);
    }
}
