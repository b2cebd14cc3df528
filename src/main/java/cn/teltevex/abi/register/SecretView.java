/*
 * Shows a vertical list of question strings inside a LinearLayout and reports which question the
 * user taps. The constructor inflates a phone or non-phone layout into the view itself, binds the
 * RecyclerView and sets its layout manager and divider. setQuestionData then installs a new
 * adapter over the given array, and the inner adapter builds one row per string. Taps on a row
 * pass that row's string to the listener set through setItemClickListener, read at tap time.
 */
package cn.teltevex.abi.register;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.teltevex.abi.R;
import cn.teltevex.abi.util.CommonUtil;
import cn.teltevex.abi.view.CustomDecoration;

public class SecretView extends LinearLayout {
    private Context mContext;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    QuestionAdapter recycleAdapter;

    QuestionClickListener clickListener;
    public SecretView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here; with the one-argument form attrs is null.
     */
    public SecretView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View view;
        // The same device check picks the row layout in onCreateViewHolder, so container and rows
        // come from the same set of layouts.
        if (CommonUtil.isPhone(context)){
            view = LayoutInflater.from(context).inflate(R.layout.layout_view_popsecret_p, this, true);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.layout_view_popsecret, this, true);
        }
        if (view == null) return;
        // Inflating with attachToRoot set returns this view, so binding it fills recyclerView from
        // the freshly inflated children.
        ButterKnife.bind(view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // Rows are separated by a drawable divider; the last argument is passed through to
        // CustomDecoration unchanged.
        recyclerView.addItemDecoration(new CustomDecoration(context, LinearLayout.VERTICAL, R.drawable.line_decoration, 60));
    }

    /**
     * Each call replaces the adapter, so the list always shows only the latest array; the array
     * must be non-null because getItemCount reads its length.
     */
    public void setQuestionData(String[] questionData) {
        recycleAdapter = new QuestionAdapter(questionData);
        recyclerView.setAdapter(recycleAdapter);
    }

    public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.VH> {

        private String[] mDatas;

        public QuestionAdapter(String[] datas) {
            mDatas = datas;
        }

        @Override
        public QuestionAdapter.VH onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The default row layout is inflated first and replaced by the phone variant when the
            // device check passes.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.layout_view_popsecret_item, viewGroup, false);
            if (CommonUtil.isPhone(mContext)){
                 view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.layout_view_popsecret_item_p, viewGroup, false);
            }
            QuestionAdapter.VH vh = new QuestionAdapter.VH(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(VH vh, final int position) {
            vh.title.setText(mDatas[position]);
            // The click handler captures this row's position and reads the question from the
            // current array when tapped.
            vh.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored, so the listener may be set before or
                    // after the data.
                    if (clickListener != null) {
                        clickListener.onClick(mDatas[position]);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.length;
        }

        public class VH extends RecyclerView.ViewHolder {
            public final TextView title;

            public VH(View convertView) {
                super(convertView);
                title = (TextView) convertView.findViewById(R.id.txtQuestion);
            }
        }
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setItemClickListener(QuestionClickListener listener) {
        clickListener = listener;
    }

    public interface QuestionClickListener {
        void onClick(String question);
    }
}
