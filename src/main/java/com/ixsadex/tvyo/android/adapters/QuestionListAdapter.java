/*
 * Shows the questions of one help section as tappable text rows and opens the tapped question's
 * answer. getView reuses a recycled row when the list offers one; each row keeps its text view in
 * a ViewHolder stored as the row's tag, so the lookup and font setup run only when a row is first
 * inflated. setView then fills the row for the current position. It also sets a click listener
 * that replaces main_content with a QuestionFragment for that question.
 */
package com.ixsadex.tvyo.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsadex.tvyo.android.R;
import com.ixsadex.tvyo.android.connection.model.TabContent;
import com.ixsadex.tvyo.android.fragments.QuestionFragment;

import java.util.List;

/**
 * One row per question of a help section. Tapping a row opens that question's answer.
 */
public class QuestionListAdapter extends BaseAdapter
{
    /**
     * Must be a FragmentActivity, because the click handler casts it to reach the support fragment
     * manager.
     */
    private Context context;
    private List<TabContent> questions;
    private Typeface typefaceBold;

    public QuestionListAdapter(final Context context, final List<TabContent> questions)
    {
        super();
        this.context = context;
        this.questions = questions;
        // Loaded once per adapter and shared by every row, not once for each row.
        typefaceBold = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_bold.ttf");
    }

    @Override
    public int getCount()
    {
        return questions.size();
    }

    @Override
    public Object getItem(int position)
    {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it does not stay tied to a question if the list changes.
        return position;
    }

    /** Subclass for caching the child views */
    private static class ViewHolder
    {
        private TextView text;
    }

    /**
     * Runs once per inflated row, so a recycled row keeps its lookup and its bold font.
     */
    private void init(View v, ViewHolder holder)
    {
        holder.text = (TextView)v.findViewById(R.id.question_text);
        holder.text.setTypeface(typefaceBold);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null)
        {
            // parent is passed for the layout params, with false so that the ListView attaches the
            // row itself.
            convertView = (LinearLayout)inflater.inflate(R.layout.question_item, parent, false);
            holder = new ViewHolder();
            init(convertView, holder);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        // Runs for new and recycled rows alike, so a reused row drops the text and listener of its
        // old position.
        setView(position, holder);
        return convertView;
    }

    private void setView(final int position, ViewHolder holder)
    {
        final TabContent question = questions.get(position);
        holder.text.setText(question.question);
        // The listener is replaced on every bind and captures the question of this position, so a
        // tap always opens the row as it is shown now.
        holder.text.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                FragmentManager fm = ((FragmentActivity)context).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Going Back from the answer returns to this list.
                ft.addToBackStack(null);
                QuestionFragment questionFragment = new QuestionFragment();
                // Must be set before the fragment creates its view.
                questionFragment.setQuestion(question);
                ft.replace(R.id.main_content, questionFragment);
                ft.commit();
            }
        });
    }
}
