/*
 * Gives each subclass the shared activity_base frame. onCreate sets that layout, inflates the
 * subclass's getLayoutId into the fl_activity_base container, makes the back icon call finish and
 * sets the title from getTitleResId.
 */
package com.belroria.app.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belroria.app.R;

/**
 * 所有 Activity 的基类
 */
public abstract class MomoBaseActivity extends AppCompatActivity{

    /**
     * Activity 中布局文件的资源 ID
     * @return 资源 ID
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Activity 中标题的文字资源 ID
     * @return 资源 ID
     */
    @StringRes
    protected abstract int getTitleResId();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);
        FrameLayout flActivity = findViewById(R.id.fl_activity_base);
        // With a non-null root and no attach flag, inflate attaches the subclass layout inside the
        // frame, so its views can be found right after super.onCreate.
        getLayoutInflater().inflate(getLayoutId(),flActivity);

        // 设置返回按钮的点击事件处理方法
        findViewById(R.id.iv_activity_base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 设置标题文字
        TextView tvTitle = findViewById(R.id.tv_activity_base_title);
        // getTitleResId must name a real string resource; setText(int) throws if it is not found.
        tvTitle.setText(getTitleResId());
    }
}
