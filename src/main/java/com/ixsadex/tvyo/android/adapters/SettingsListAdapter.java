/*
 * Backs a fixed four-row settings list: sign up, sign in, a 3G-use toggle and help. getView
 * inflates a row only when no recycled view is offered, caches its child views in a ViewHolder
 * kept as the view's tag, and then always calls setView to rebind text, icon and click handlers
 * for the current position. The sign-up and sign-in rows swap a fragment into the login_fragment
 * container through goToFragment. The 3G row flips a setting shared through
 * TvyoApplication.tvyoPrefs and redraws its icon, and the help row starts GetHelpAsyncTask.
 */
package com.ixsadex.tvyo.android.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.TvyoApplication;
import com.ixsadex.tvyo.android.asynctasks.GetHelpAsyncTask;
import com.ixsadex.tvyo.android.fragments.SignInFragment;
import com.ixsadex.tvyo.android.fragments.SignUpFragment;
import com.ixsadex.tvyo.android.utilities.TvyoConstants;

public class SettingsListAdapter extends BaseAdapter {
    /**
     * Used for inflation, resources and assets, and cast to FragmentActivity in goToFragment, so
     * it must be a FragmentActivity for rows 0 and 1 to work.
     */
    private Context context;

    public SettingsListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // setView has a branch only for positions 0 through 3, so this count must match those
        // branches.
        return 4;
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position rather than a model object; getItemId also uses the position,
        // which stays stable because the rows never change.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;

        // Inflating and font loading happen only for new rows; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {

            // attachToRoot is false so the parent's layout params apply while the ListView adds
            // the row itself.
            view = (RelativeLayout) inflater.inflate(R.layout.setting_list_item, viewGroup, false);
            holder = new ViewHolder();
            init(view, holder);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Runs on both paths, so a recycled row always shows the current position's content.
        setView(view, i, holder);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int i) {
        return true;
    }

    private static class ViewHolder {
        private ImageView icon;
        private TextView name;
        private RelativeLayout itemLayout;
    }

    private void init(View view, ViewHolder holder) {
        // This icon view is reused on every row: an arrow on rows 0, 1 and 3, and an on/off switch
        // on row 2.
        holder.icon = (ImageView) view.findViewById(R.id.setting_3g);
        holder.name = (TextView) view.findViewById(R.id.setting_name);
        holder.itemLayout = (RelativeLayout) view.findViewById(R.id.setting_list_layout);

        // Loaded from assets once per inflated row, not on each rebind.
        Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_bold.ttf");
        holder.name.setTypeface(fontBold);

    }

    private void setView(View view, final int i, final ViewHolder holder) {

        // A recycled row may have shown another position: its tap targets start as a new row's do.
        holder.icon.setOnClickListener(null);
        // setOnClickListener turns a view clickable even when given null, so this must follow it;
        // otherwise the icon would keep consuming taps on rows that are not the 3G toggle.
        holder.icon.setClickable(false);
        // The 3G row sets no row-level listener, so clearing here leaves a recycled row 2 without
        // a stale navigation handler.
        holder.itemLayout.setOnClickListener(null);

        if (i == 0) {
            holder.name.setText(context.getResources().getString(R.string.setting_sign_up));
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.img_arrow_content_list_item));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   goToFragment(new SignUpFragment());
                }
            });
        }
        else if (i == 1) {
            holder.name.setText(context.getResources().getString(R.string.setting_sign_in));
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.img_arrow_content_list_item));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goToFragment(new SignInFragment());
                }
            });
        }
        else if (i == 2) {
            holder.name.setText(context.getResources().getString(R.string.setting3g));

            // The icon shows the stored USE3G value as of bind time.
            if (TvyoApplication.tvyoPrefs.getSetting(TvyoConstants.Setting.USE3G))
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
            else
                holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.off));

            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the stored value and then reads it back instead of tracking it
                    // locally, so the icon always matches the preference. For example, stored true
                    // becomes false and the off drawable is shown.
                    TvyoApplication.tvyoPrefs.toggleSetting(TvyoConstants.Setting.USE3G);

                    if (TvyoApplication.tvyoPrefs.getSetting(TvyoConstants.Setting.USE3G))
                        holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.on));
                    else
                        holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.off));
                }
            });
        }
        else if (i == 3) {
            holder.name.setText(context.getResources().getString(R.string.setting_help));
            holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.img_arrow_content_list_item));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new task is created on every tap because an AsyncTask instance can be
                    // executed only once.
                    new GetHelpAsyncTask(context, R.string.progress, true).execute();
                }
            });
        }
    }

    private void goToFragment(Fragment fragment) {
        // Throws ClassCastException if the adapter was built with a context that is not a
        // FragmentActivity.
        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        // Opens in login_fragment. The back stack entry lets Back return to the
        // settings screen.
        ft.replace(R.id.login_fragment, fragment);
        ft.addToBackStack("login_fragment");
        // commit schedules the transaction on the main thread rather than applying it at once.
        ft.commit();
    }
}
