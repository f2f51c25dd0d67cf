/*
 * Dialog that inflates a named float-view cancellation layout and, once shown, attaches a drag
 * listener to its RelativeLayout. show() calls init after super.show(), and Dialog.show() runs
 * onCreate on the first show, so bindView has already set the view when init runs. The listener
 * accepts drags but does nothing with the dropped data.
 */
package com.plugin.sdk.customize;

import android.content.Context;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.plugin.sdk.base.BaseDialog;
import com.plugin.sdk.utils.MappingDerUtil;

public class CancellationDialog extends BaseDialog {

    private Context context;

    private RelativeLayout rlCancellationView;

    public CancellationDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void bindView() {

        rlCancellationView = findViewById(MappingDerUtil.getResource(context, "id", "rl_cancellation_view"));
    }

    /**
     * Each call replaces the view's drag listener with a new, identical one, so repeated shows do
     * not stack listeners.
     */
    private void init() {
        rlCancellationView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();
                switch (action) {
                    // Returning true for ACTION_DRAG_STARTED registers this view for the rest of
                    // the drag. Returning false there would stop all further events for that drag.
                    case DragEvent.ACTION_DRAG_STARTED:
                        return true;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        return true;
                    case DragEvent.ACTION_DRAG_LOCATION:
                        return false;
                    case DragEvent.ACTION_DRAG_EXITED:
                        return true;
                    // For ACTION_DROP, true tells the framework the drop was handled. Results for
                    // the other in-drag actions are not used by the framework.
                    case DragEvent.ACTION_DROP:
                        //松手
                        return true;
                    case DragEvent.ACTION_DRAG_ENDED:
                        //拖动结束
                        return true;
                }

                // Any action not listed above returns false.
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MappingDerUtil.getResource(context, "layout", "xj_float_view_cancellation_layout"));

        bindView();
    }

    @Override
    public void show() {
        super.show();

        init();
    }
}
