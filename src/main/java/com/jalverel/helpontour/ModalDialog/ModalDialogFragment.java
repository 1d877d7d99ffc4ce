package com.jalverel.helpontour.ModalDialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.jalverel.helpontour.R;

/**
 * A dialog that shows one content fragment as its child. It is written in Java so that callers can
 * set the content both as setContentFragment(fragment) and as contentFragment = fragment.
 */
public class ModalDialogFragment extends DialogFragment {
    private Fragment contentFragment;

    public Fragment getContentFragment() {
        return contentFragment;
    }

    public void setContentFragment(Fragment contentFragment) {
        this.contentFragment = contentFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(R.id.modal_dialog_content_id);
        // After a restore the child fragment manager brings the content back by itself.
        if (savedInstanceState == null && contentFragment != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.modal_dialog_content_id, contentFragment).commit();
        }
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window takes all the room its theme allows, so the content is not shrunk to fit.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
