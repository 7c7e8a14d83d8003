package com.zensatra.widget;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zensatra.common.utils.DensityUtil;
import com.zensatra.demo.R;

/**
 * Centered, untitled popup, 150dp wide, showing a name, three LinearLayout rows and a cancel
 * label. The name is read from the fragment's arguments when the dialog is built. The three rows
 * share one handler that dismisses the dialog and then passes the clicked view to the listener set
 * with setOnclickListener, so the host tells the rows apart by view id. Cancel only dismisses.
 */
public class CenterDialog extends DialogFragment {
    TextView  mTvCancel;
    TextView  mName;
    LinearLayout out;
    LinearLayout pay;
    LinearLayout reset;

    /**
     * Not kept across recreation. The host must set it again on a restored fragment.
     */
    private OnButtonClickListener mOnButtonClickListener;
    private String name;

    /**
     * Dismisses before forwarding the click. A dialog that the fragment manager restores has no
     * listener until its host sets one again; until then a click only dismisses it.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (mOnButtonClickListener != null) {
                mOnButtonClickListener.onClick(v);
            }
        }
    };

    public void setOnclickListener(OnButtonClickListener listener) {
        this.mOnButtonClickListener = listener;
    }
    /**
     * Builds the whole view here rather than in onCreateView, so the view fields are null until
     * the dialog is created.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.PopDialog);
        // Needs an arguments Bundle set before showing, since getArguments() is dereferenced
        // directly. A missing "name" entry gives null, which shows as empty text.
        name = getArguments().getString("name");
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.buttom_dialog_item);
        // Tapping outside dismisses without telling the listener, the same as the cancel label.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = DensityUtil.dip2px(getContext(),150);
        // A dim amount of 0 leaves the activity behind fully visible, and the background drawable
        // is transparent.
        layoutParams.dimAmount = 0.0f;
        window.setAttributes(layoutParams);
        // These ids must exist in buttom_dialog_item, or the setText and setOnClickListener calls
        // below fail on null.
        mTvCancel = dialog.findViewById(R.id.tv_cancel);
        mName = dialog.findViewById(R.id.tv_name);
        reset = dialog.findViewById(R.id.linear_reset);
        pay = dialog.findViewById(R.id.linear_pay);
        out = dialog.findViewById(R.id.linear_out);
        mName.setText(name);
        initClickTypes();
        return dialog;
    }
    private void initClickTypes() {
        reset.setOnClickListener(mOnClickListener);
        pay.setOnClickListener(mOnClickListener);
        out.setOnClickListener(mOnClickListener);
        // Cancel has its own handler, so it never reaches mOnButtonClickListener.
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
    /**
     * Works only after onCreateDialog has set mName. It does not change the "name" argument, so a
     * recreated dialog shows the original name again.
     */
    public void setName(String name) {
        mName.setText(name);
    }


    @Override
    public void onDestroy() {
        // Drops the host's listener so the fragment does not keep holding it after destruction.
        setOnclickListener(null);
        super.onDestroy();
    }
    public interface OnButtonClickListener {
        void onClick(View v);

    }

}
