package com.hikvision.automobile.utils;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hikvision.automobile.MyApplication;

/**
 * Reverts multi-character inserts that hold characters outside the allowed XML set, such as the
 * surrogate halves of emoji. Also trims text beyond the length given to the constructor.
 */
public class EmojiBlockWatcher implements TextWatcher {
    private InputMethodManager  mImm;

    private EditText editText;

    private String previousText;
    private int maxLength=0;
    private CharSequence beforeText="";

    public EmojiBlockWatcher(EditText et, int i)
    {
        editText = et;
        maxLength=i;
        mImm = (InputMethodManager) MyApplication.getInstance().getBaseContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // when ignoreChange is true, stop Change Event.
    private boolean ignoreChange;
 // when ignoreChange is true, except position is where change happen if cursor is at the middle of the text and move around.
    private int cursorPosition;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        if(!ignoreChange){
            // Captured before the edit; onTextChanged reads the inserted run from its own start
            // argument.
            cursorPosition = editText.getSelectionEnd();
            previousText = s.toString();
        }
       beforeText=s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!ignoreChange){
            // Single-character inserts skip this check.
            if(count>=2){ // gesture input or japanese input.
                CharSequence input = s.subSequence(start, start+count);
                if(containsInvalidChar(input.toString())){
                    // setText below re-enters this watcher. The flag stops the nested
                    // beforeTextChanged from overwriting the saved text, and the nested
                    // onTextChanged clears it again.
                    ignoreChange = true;

                    editText.setText(previousText);
                    CharSequence text = editText.getText();
                    // set cursor postion in edittext, if set by selectionstart, after change may outBoundException.
                    Spannable spanText = (Spannable)text;
                    if (text != null)
                    {
                        // The cursor goes to the end of the restored text, since the old position
                        // may exceed its length.
                        Selection.setSelection(spanText, text.length());
                    }

                }
            }
        }else {
            ignoreChange = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();

        if (beforeText.length() > maxLength) {
            // Removes the character before the cursor plus any selection. restartInput then resets
            // the input method's view of the text.
            s.delete(Math.max(0, selectionStart - 1), selectionEnd);

            mImm.restartInput(editText);
        }
    }

    private static boolean containsInvalidChar(String s)
    {
            int length = s.length();
            for(int i=0;i<length; i++)
            {
                char c = s.charAt(i);
                    if(!isValidXmlChar(c)){
                        return true;
                    }
            }

            return false;
    }

   // unicode char, stream in xml with utf-8. Surrogates (U+d800 to U+dfff), e.g. emoji, are not valid.
    private static boolean isValidXmlChar(char c)
    {
        // A char tops out at 0xFFFF, so each surrogate half fails here and a whole emoji is
        // rejected.
        return (c == 0
                || c == 0x9
                || c == 0xa
                || c == 0xd
                || (c >= 0x20 && c <= 0xd7ff)
                || (c >= 0xe000 && c <= 0xfffd)
                || (c >= 0x10000 && c <= 0x10ffff));
    }

}
