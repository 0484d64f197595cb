package com.melletro.muter.module.addgame.adapter;

import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melletro.muter.AppItem;
import com.melletro.muter.R;
import com.galtenor.kxqp.ui.view.IndexView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The add screen's list: the hot group, the recently added group, then all apps under their index
 * letters. Each group has a title row; a tap on an app row goes to the click listener.
 */
public class AddGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_APP = 1;
    /** Title rows (string resource ids) and app rows, in list order. */
    private final List<Object> rows = new ArrayList<>();
    private int firstOfAll;
    private Function2<Integer, AppItem, Unit> onItemClickListener;
    private RecyclerView recyclerView;

    public void setOnItemClickListener(Function2<Integer, AppItem, Unit> listener) {
        onItemClickListener = listener;
    }

    public void setData(List<AppItem> available, List<AppItem> hot, List<AppItem> recent) {
        rows.clear();
        addGroup(R.string.add_game_hot, hot);
        addGroup(R.string.add_game_recent, recent);
        addGroup(R.string.add_game_all, available);
        firstOfAll = rows.size() - available.size();
    }

    private void addGroup(int title, List<AppItem> apps) {
        if (apps.isEmpty()) return;
        rows.add(title);
        rows.addAll(apps);
    }

    /** The index letter of a row: the app's letter in the all group, the index's top entry above it. */
    public String getLetter(int position) {
        return position >= firstOfAll ? ((AppItem) rows.get(position)).letter : String.valueOf(IndexView.TOP);
    }

    /** Scrolls to the first app of the all group under the letter; nothing moves when none is under it. */
    public void scrollToLetter(String letter) {
        for (int i = firstOfAll; i < rows.size(); i++) {
            if (letter.equals(getLetter(i))) {
                ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof AppItem ? TYPE_APP : TYPE_TITLE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(viewType == TYPE_APP ? R.layout.item_add_game : R.layout.item_add_game_title, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (!(row instanceof AppItem)) {
            ((TextView) holder.itemView).setText((Integer) row);
            return;
        }
        AppItem app = (AppItem) row;
        TextView letter = holder.itemView.findViewById(R.id.tv_section_letter);
        boolean firstUnderLetter = position >= firstOfAll && (position == firstOfAll || !app.letter.equals(getLetter(position - 1)));
        letter.setVisibility(firstUnderLetter ? View.VISIBLE : View.GONE);
        letter.setText(app.letter);
        ((TextView) holder.itemView.findViewById(R.id.tv_app_name)).setText(app.name);
        ImageView icon = holder.itemView.findViewById(R.id.iv_app_icon);
        try {
            icon.setImageDrawable(holder.itemView.getContext().getPackageManager().getApplicationIcon(app.packageName));
        } catch (PackageManager.NameNotFoundException e) {
            icon.setImageResource(R.drawable.ic_add_game_app);
        }
        holder.itemView.findViewById(R.id.layout_app_row).setOnClickListener(v -> {
            int at = holder.getAdapterPosition();
            if (onItemClickListener != null && at != RecyclerView.NO_POSITION) onItemClickListener.invoke(at, app);
        });
    }
}
