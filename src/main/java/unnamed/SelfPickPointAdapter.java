/*
 * Binds a list of self-pickup points to rows of a list layout. Each holder looks up its name,
 * address and distance text views once, in its constructor, and convert fills them from one
 * SelfPickPointInfo per row. Views are read through static accessors on the holder.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.bravovel.freshstore.R;
import com.bravovel.freshstore.bean.SelfPickPointInfo;

import java.util.List;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class SelfPickPointAdapter extends BaseAdapter2<SelfPickPointInfo, SelfPickPointAdapter.SelfPickPointViewHolder> {

    public SelfPickPointAdapter( @Nullable List<SelfPickPointInfo> data) {
        // All rows use the same item layout, and a null list is passed through to the base adapter
        // as given.
        super(R.layout.self_pick_list_item_layout, data);
    }

    @Override
    public void convert(@NonNull SelfPickPointViewHolder helper, SelfPickPointInfo item) {
        // convert runs for every bind, including recycled holders, so all three texts are set on
        // each call to overwrite stale values.
        SelfPickPointViewHolder.getAddressView(helper).setText(item.getPickAddr());
        SelfPickPointViewHolder.getNameView(helper).setText(item.getPickName());
        SelfPickPointViewHolder.getDistanceView(helper).setText(item.getDistanceDesc());
    }

    public static class SelfPickPointViewHolder extends BaseViewHolder {

        public TextView nameView;

        public TextView addressView;

        public TextView distanceView;

        /**
         * Caches the three TextViews once per inflated row, so binding does not repeat
         * findViewById. The ids must exist in the row layout, or the fields stay null.
         */
        public SelfPickPointViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.self_pick_item_name_tv);
            addressView = itemView.findViewById(R.id.self_pick_item_addr_tv);
            distanceView = itemView.findViewById(R.id.self_pick_item_distance_tv);
        }

        /**
         * Static accessors take the holder explicitly and return the cached view without looking
         * it up again.
         */
        public static TextView getAddressView(SelfPickPointViewHolder holder) {
            return holder.addressView;
        }

        public static TextView getNameView(SelfPickPointViewHolder holder) {
            return holder.nameView;
        }

        public static TextView getDistanceView(SelfPickPointViewHolder holder) {
            return holder.distanceView;
        }
    }
}
