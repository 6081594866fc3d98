/*
 * Lets the user choose one of four character-counting modes with radio buttons and returns the
 * choice through a callback when OK is pressed. The type field mirrors the checked radio button:
 * setType checks the button for a type, and the change listener maps the checked button back to a
 * type. The constructor installs the listeners before setting the type, and MyDialog.show installs
 * them again on each show.
 */
package com.valvirel.watasiha.memo2020.ui.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.RadioGroup;

import com.valvirel.watasiha.memo2020.CharacterCounter;
import com.valvirel.watasiha.memo2020.R;

public class CharacterCounterSelector extends MyDialog{
    private Callback callback;
    private RadioGroup typeGroup;
    /**
     * Never null after construction; this is the value passed to the callback on OK.
     */
    private CharacterCounter.Type type;

    public CharacterCounterSelector(Context context, CharacterCounter.Type type, Callback callback ){
        super(R.layout.dialog_character_counter_selector, context);
        this.callback = callback;
        this.typeGroup = dialog.findViewById(R.id.type);

        setListener();
        setType(type);
    }

    public void setType(CharacterCounter.Type type){
        // Null falls back to ALL, so the dialog always opens with a button checked; for example,
        // setType(null) stores ALL and checks R.id.all.
        this.type = (type == null)?(CharacterCounter.Type.ALL):type;

        switch (this.type){
            // check() fires the change listener set in setListener, which assigns the same type
            // again.
            case ALL: typeGroup.check(R.id.all); break;
            case EXCLUDE_NEWLINE: typeGroup.check(R.id.exclude_newline); break;
            case EXCLUDE_SPACE: typeGroup.check(R.id.exclude_space); break;
            case EXCLUDE_NEWLINE_AND_SPACE: typeGroup.check(R.id.exclude_newline_and_space); break;
        }
    }

    @Override
    public void show(){
        super.show();
    }

    @Override
    public void setListener(){
        setCancelListener(R.id.cancel);

        Button ok = dialog.findViewById(R.id.ok);
        ok.setOnClickListener( v -> {
            // Sends the type last set by setType or the radio listener, then closes.
            callback.onOkClick(type);
            dialog.dismiss();
        });

        typeGroup.setOnCheckedChangeListener( (group, checkedId) -> {
                switch ( checkedId ){
                    case R.id.all: type = CharacterCounter.Type.ALL; break;
                    case R.id.exclude_newline: type = CharacterCounter.Type.EXCLUDE_NEWLINE; break;
                    case R.id.exclude_space: type = CharacterCounter.Type.EXCLUDE_SPACE; break;
                    case R.id.exclude_newline_and_space: type = CharacterCounter.Type.EXCLUDE_NEWLINE_AND_SPACE; break;
                }
        });
    }


    protected void setCancelListener(int id){
        Button btn = dialog.findViewById(id);
        btn.setOnClickListener(view -> dialog.dismiss());
    }

    public interface Callback{
        void onOkClick(CharacterCounter.Type type);
    }
}
