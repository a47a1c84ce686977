/*
 * EditText subclass that returns its text as a non-null String and reports each change to a
 * callback. setOnTextChangeListener adds a watcher that forwards every onTextChanged event.
 */
package cn.welrara.baselib.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 通用输入框：取值、赋值和内容变化监听
 */
public class CommonEditTextView extends AppCompatEditText {

    public CommonEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getInputText() {
        // getText can be null, and that case returns "" so callers never see null.
        return getText() == null ? "" : getText().toString();
    }

    public void setInputText(String text) {
        setText(text);
    }

    public void setOnTextChangeListener(final OnTextChangeListener listener) {
        // Every call adds another watcher and none is removed, so calling this twice notifies both
        // listeners.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also fires for text set through setInputText. A null listener throws here
                // on the first change.
                listener.textChange(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public interface OnTextChangeListener {
        void textChange(CharSequence content);
    }
}
