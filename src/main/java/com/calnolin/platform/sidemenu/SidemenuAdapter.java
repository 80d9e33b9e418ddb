package com.calnolin.platform.sidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * The side menu's list: one row a feature button, tagged with its button type, showing its badge
 * count, its feature text and its lock. SideMenu changes a type's row through the methods below,
 * then rebinds it; their last arguments, whose use SideMenu's calls don't show, are taken as given
 * and not used.
 */
public class SidemenuAdapter extends RecyclerView.Adapter<SidemenuAdapter.ViewHolder> {

    /** On-screen position of the list, recorded by SideMenu after its first layout. */
    static int sideMenuX;
    static int sideMenuY;
    /** Height of a row, measured when the first row is made; 0 until then. */
    static int sideMenuButtonHeight;

    /** The payload with which SideMenu rebinds one row, playing its pending animation. */
    static final Integer PAYLOAD_ROW = 4533;
    /** Length of one grow or shrink of a button's animation, in milliseconds. */
    private static final long PULSE = 250;

    private final ArrayList<Sidemenuitem> rows;
    private final Context context;
    private final HashSet<Integer> lockedTypes = new HashSet<>();
    /** Button types whose animation plays on their next rebind, with its length in milliseconds. */
    private final HashMap<Integer, Long> pendingAnimations = new HashMap<>();

    static class ViewHolder extends RecyclerView.ViewHolder {
        final Button button;
        final TextView badge;
        final TextView featureText;
        final ImageView lock;

        ViewHolder(View row) {
            super(row);
            button = row.findViewById(R.id.sidemenu_button);
            badge = row.findViewById(R.id.sidemenu_badge);
            featureText = row.findViewById(R.id.sidemenu_feature_text);
            lock = row.findViewById(R.id.sidemenu_lock);
        }
    }

    public SidemenuAdapter(ArrayList<Sidemenuitem> list, Context context) {
        this.rows = new ArrayList<>(list);
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.sidemenu_item, parent, false);
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        sideMenuButtonHeight = row.getMeasuredHeight();
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Sidemenuitem item = rows.get(position);
        int type = item.getButtontagname();
        holder.button.setTag(type);
        holder.button.setOnClickListener(SideMenu.sideMenuBtnCLickListener);
        switch (type) {
            case SideMenu.kButtonDailyQuest:
                holder.button.setBackgroundResource(R.drawable.sidemenu_dailyquest);
                holder.button.setText(R.string.sidemenu_dailyquest);
                break;
            case SideMenu.kButtonTokenticket:
                holder.button.setBackgroundResource(R.drawable.sidemenu_tokenticket);
                holder.button.setText(R.string.sidemenu_tokenticket);
                break;
            case SideMenu.kButtonTournamania:
                holder.button.setBackgroundResource(R.drawable.sidemenu_tournamania);
                holder.button.setText(R.string.sidemenu_tournamania);
                break;
        }
        holder.featureText.setText(item.getFeaturetex());
        holder.badge.setText(String.valueOf(item.getButton_noticicationbadge()));
        holder.badge.setVisibility(item.getButton_noticicationbadge() > 0 ? View.VISIBLE : View.INVISIBLE);
        holder.lock.setVisibility(lockedTypes.contains(type) ? View.VISIBLE : View.INVISIBLE);

        // Rows are stacked from the list's top-left, so a button lies its row's height times its
        // position below it and not beside it.
        SideMenu.buttonX.put(type, 0f);
        SideMenu.buttonY.put(type, (float) (position * sideMenuButtonHeight));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        onBindViewHolder(holder, position);
        Long duration = payloads.contains(PAYLOAD_ROW) ? pendingAnimations.remove(rows.get(position).getButtontagname()) : null;
        if (duration != null) {
            ScaleAnimation pulse = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            pulse.setDuration(PULSE);
            pulse.setRepeatMode(Animation.REVERSE);
            pulse.setRepeatCount(Math.max(1, (int) (duration / PULSE) - 1));
            holder.button.startAnimation(pulse);
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    public void IncrementNotificationBadge(int count, @SideMenu.SideMenuButtonType int typeofbutton, int mode) {
        int index = SideMenu.getindexofbutton(rows, typeofbutton);
        if (index != -1) {
            Sidemenuitem item = rows.get(index);
            rows.set(index, new Sidemenuitem(typeofbutton, item.getFeaturetex(), item.getButton_noticicationbadge() + count));
        }
    }

    public void DecrementNotificationBadge(int count, @SideMenu.SideMenuButtonType int typeofbutton, int mode) {
        int index = SideMenu.getindexofbutton(rows, typeofbutton);
        if (index != -1) {
            Sidemenuitem item = rows.get(index);
            rows.set(index, new Sidemenuitem(typeofbutton, item.getFeaturetex(), Math.max(0, item.getButton_noticicationbadge() - count)));
        }
    }

    public void SetProgressTextForfeatureButton(@SideMenu.SideMenuButtonType int typeofbutton, String featuremsg, int mode) {
        int index = SideMenu.getindexofbutton(rows, typeofbutton);
        if (index != -1) {
            rows.set(index, new Sidemenuitem(typeofbutton, featuremsg, rows.get(index).getButton_noticicationbadge()));
        }
    }

    public void UpdateLockFeature(@SideMenu.SideMenuButtonType int typeofbutton, int unlockLevel, int currentLevel, int mode) {
        if (currentLevel < unlockLevel) {
            lockedTypes.add(typeofbutton);
        } else {
            lockedTypes.remove(typeofbutton);
        }
    }

    public void showAnimationinsidemenu(@SideMenu.SideMenuButtonType int typeofbutton, boolean flag, int mode) {
        pendingAnimations.put(typeofbutton, SideMenu.durationForHideAfterAnimation);
    }

    public void showAnimationinSidemenuwithduration(@SideMenu.SideMenuButtonType int typeofbutton, float duration, boolean flag, int mode) {
        pendingAnimations.put(typeofbutton, (long) (duration * 1000));
    }
}
