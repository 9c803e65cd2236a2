/*
 * Shows the app's dialogs through one shared manager instance. Callers call initialize with an
 * Activity context, store a DialogData with setDialogData, then call showDialog with one of the
 * five DIALOG_TYPE ids. Each type keeps one cached dialog, built by createDialog on the first show
 * and afterwards only refreshed with the current title, message and cancel flag. Button,
 * list-item, dismiss and cancel events come back through shared listeners. These listeners check
 * mCurrentDialogId and pass the event to the callback in whatever DialogData is current.
 * hideCurrentDialog drops the current type's cached dialog and destroy drops all of them, so the
 * next show builds a fresh one.
 */
package com.welvavex.moo.baduktv.om.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.widget.ArrayAdapter;
import android.widget.TimePicker;

import com.welvavex.moo.baduktv.om.Debug;
import com.welvavex.moo.baduktv.om.R;

public class DialogManager {
    
    /**
     * Created on the first getInstance call; the null check has no locking, so callers are
     * expected to use it from one thread.
     */
    private static DialogManager mInstance;
    
    /**
     * Ids given to showDialog; the same value is stored in mCurrentDialogId and picks the cached
     * dialog: 0 alert with buttons, 1 item list, 2 progress, 3 CustomDialog1, 4 time picker.
     */
    public static final int DIALOG_TYPE_1 = 0;
    public static final int DIALOG_TYPE_2 = 1;
    public static final int DIALOG_TYPE_3 = 2;
    public static final int DIALOG_TYPE_4 = 3;
    public static final int DIALOG_TYPE_5 = 4;
    
    /**
     * Id last passed to showDialog, or -1 before any show and after hideCurrentDialog or destroy;
     * hide, isDialogShowing, getDialogInputText and every listener switch on it.
     */
    private int mCurrentDialogId = -1;
    
    /**
     * Has to be an Activity, because showDialog casts it to check isFinishing; a null context
     * passed to initialize keeps the previous one.
     */
    private Context mBaseContext;
    
    /**
     * Read both when building a dialog and when a listener fires, so replacing it while a dialog
     * is open sends that dialog's later events to the new data's callback.
     */
    private DialogData mData;
    
    private AlertDialog mNormalDialog;
    private AlertDialog mListDialog;
    
    /**
     * List types carried in DialogData's obj for the list dialog; TYPE_EDIT_OPEN selects
     * mListDialogItems and any other value selects mListDialogItems2.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_URL_LOAD = 1;
    public static final int TYPE_GALLERY_LOAD = 2;
    public static final int TYPE_EDIT_OPEN = 3;
    /**
     * List type the cached mListDialog was built for; a different type on the next show forces a
     * rebuild, since the adapter is fixed at creation.
     */
    private int mLastType = TYPE_NONE;
    
    private ProgressDialog mProgressDialog;
    
    private String[] mListDialogItems2;
    
    private String[] mListDialogItems;
    
    private CustomDialog1 mCustomDialog1;
    
    private TimePickerDialog mTimePickerDialog;
    /**
     * Last hour (0-23) and minute recorded by mTimeSetListener; initialize sets it to 0,0, a new
     * picker opens at it, and getDialogInputText formats it.
     */
    private int[] mCurrentSetTimeArr;
    
    /**
     * onBtnClick receives the DialogInterface button constant of the pressed alert button, or -1
     * when the time picker closes; onItemClick receives the list position.
     */
    public interface IDialogCustomCallback{
        public void onBtnClick(int btnType);
        public void onItemClick(int itemPos);
        public void onCancel();
    }
    
    public static class DialogData{
        private int mId;
        private String mTitle;
        private String mContent;
        private String mMessage;
        /**
         * For the list dialog, toString of this value must parse as an int, e.g. Integer 3 or "3";
         * anything else makes Integer.parseInt throw, and null throws a NullPointerException.
         */
        private Object mObj;
        private String[] mBtnNames;
        private boolean mIsCancelable;
        private IDialogCustomCallback mDialogCallback;
        
        {
            // This block runs before either constructor body, so the no-arg constructor keeps
            // these defaults and the full constructor overwrites each of them.
            mId = -1;
            mTitle = "";
            mContent = "";
            mMessage = "";
            mObj = null;
            mBtnNames = null;
            mIsCancelable = true;
            mDialogCallback = null;
        }
        
        public DialogData(){}
        
        
        public DialogData(int id, String title, String content, String message, Object obj, String[] btnNames, boolean isCancelable, IDialogCustomCallback dialogCallback) {
            super();
            mId = id;
            mTitle = title;
            mContent = content;
            mMessage = message;
            mObj = obj;
            mBtnNames = btnNames;
            mIsCancelable = isCancelable;
            mDialogCallback = dialogCallback;
        }

        public void setId(int id){
            mId = id;
        }
        
        public int getId(){
            return mId;
        }
        
        public void setTitle(String title){
            mTitle = title;
        }

        public String getTitle(){
            return mTitle;
        }
        
        public void setContent(String content){
            mContent = content;
        }
        
        public String getContent(){
            return mContent;
        }
        
        public void setMessage(String msg){
            mMessage = msg;
        }

        public String getMessage(){
            return mMessage;
        }
        
        public void setObj(Object obj){
            mObj = obj;
        }
        
        public Object getObj(){
            return mObj;
        }
        
        public void setBtnNames(String[] btnNames){
            mBtnNames = btnNames;
        }
        
        public String[] getBtnNames(){
            return mBtnNames;
        }
        
        public void setIsCancelable(boolean is){
            mIsCancelable = is;
        }
        
        public boolean getIsCancelable(){
            return mIsCancelable;
        }
        
        public void setCallback(IDialogCustomCallback callback){
            mDialogCallback = callback;
        }
        
        public IDialogCustomCallback getCallback(){
            return mDialogCallback;
        }
    }
    
    public static DialogManager getInstance(){
        if (null == mInstance){
            mInstance = new DialogManager();
        }
        return mInstance;
    }
    
    /**
     * Call before showDialog; showDialog does nothing until a context is set.
     */
    public void initialize(Context context){
        Debug.log("Dialog initialize");
        
        if (null != context){
            mBaseContext = context;
        }
        
        // Resets the recorded time to 00:00, which a time picker built after this will open at.
        mCurrentSetTimeArr = new int[] { 0, 0 };
    }
    
    public void setDialogData(DialogData data){
        mData = data;
    }
    
    public void showDialog(int id){
        Debug.log("Dialog showDialog type : " + id);
        
        // With no data or no context nothing is shown and mCurrentDialogId keeps its old value.
        if (null == mData || null == mBaseContext){
            return;
        }
        
        // Skips showing a window for an Activity that is finishing.
        if (((Activity)mBaseContext).isFinishing()){
            Debug.log("Activity finishing! : " + ((Activity)mBaseContext).getComponentName().getClassName());
            return;
        }
        
        boolean isCreate;
        switch (id) {
        case DIALOG_TYPE_1: // 일반적인 cancel ok 용 Dialog
            
            // A reused alert only gets its title, message and cancel flag updated; its buttons and
            // cancel listener stay as first built, so new button names need hideCurrentDialog
            // before the next show.
            if (null == mNormalDialog){
                isCreate = createDialog(id);
            }else{
                isCreate = true;
                mNormalDialog.setTitle(mData.getTitle());
                mNormalDialog.setMessage(mData.getMessage());
                mNormalDialog.setCancelable(mData.getIsCancelable());
            }
            
            if (isCreate){
                mNormalDialog.show();
            }
            break;
        case DIALOG_TYPE_2: // Item 선택 Dialog
            
            // Example: obj Integer 3 gives tempType 3 (TYPE_EDIT_OPEN).
            int tempType = Integer.parseInt(mData.getObj().toString());
            // Example: the cached list was built for type 3 and the request is type 1, so it is
            // dismissed and rebuilt from mListDialogItems2; the same type reuses it.
            if (null != mListDialog && mLastType != tempType){
                mListDialog.dismiss();
                mListDialog = null;
            }
            
            if (null == mListDialog){
                isCreate = createDialog(id);
            }else{
                isCreate = true;
                mListDialog.setTitle(mData.getTitle());
                mListDialog.setMessage(mData.getMessage());
                mListDialog.setCancelable(mData.getIsCancelable());
            }
            
            if (isCreate){
                mListDialog.show();
            }
            
            // Recorded even when createDialog returned false.
            mLastType = tempType;
            
            break;
        case DIALOG_TYPE_3: // progress dialog
            if (null == mProgressDialog){
                isCreate = createDialog(id);
            }else{
                isCreate = true;
                mProgressDialog.setTitle(mData.getTitle());
                mProgressDialog.setMessage(mData.getMessage());
                mProgressDialog.setCancelable(mData.getIsCancelable());
            }
           
            if (isCreate){
                mProgressDialog.show();
            }
            break;
        case DIALOG_TYPE_4: // custom dialog1
            // On reuse the content and the input text are refreshed too; the data's message
            // supplies the input text.
            if (null == mCustomDialog1){
                isCreate = createDialog(id);
            }else{
                isCreate = true;
                mCustomDialog1.setTitle(mData.getTitle());
                mCustomDialog1.setContent(mData.getContent());
                mCustomDialog1.setInputText(mData.getMessage());
                mCustomDialog1.setCancelable(mData.getIsCancelable());
            }
           
            if (isCreate){
                mCustomDialog1.show();
            }
            break;
            
        case DIALOG_TYPE_5: // time picker dialog
            // A reused picker is not reset to mCurrentSetTimeArr; only a newly built one opens at
            // it.
            if (null == mTimePickerDialog){
                isCreate = createDialog(id);
            }else{
                isCreate = true;
                mTimePickerDialog.setTitle(mData.getTitle());
                mTimePickerDialog.setMessage(mData.getMessage());
                mTimePickerDialog.setCancelable(mData.getIsCancelable());
            }
           
            if (isCreate){
                mTimePickerDialog.show();
            }
            break;
        default:
            break;
        }
        
        // Stored even for an id outside the five types or when creation failed, so the later
        // lookups treat that id as current.
        mCurrentDialogId = id;
    }
    
    /**
     * Builds and caches the dialog for id from mData and returns true; it returns false only when
     * there is no context or the id is not one of the five types.
     */
    private boolean createDialog(int id){
        boolean isCreate = false;
        
        if (null == mBaseContext){
            return false;
        }
        
        AlertDialog.Builder tempBuilder = null;
        
        
        boolean isNeedAlertBuilder = true;
        // Progress and time picker dialogs are built from their own classes, so tempBuilder stays
        // null for those two ids.
        if (id == DIALOG_TYPE_3 || id == DIALOG_TYPE_5){
            isNeedAlertBuilder = false;
        }
        
        if (isNeedAlertBuilder){
            tempBuilder = new AlertDialog.Builder(mBaseContext);
            
            // Title 설정
            if (null != mData.getTitle()){
                tempBuilder.setTitle(mData.getTitle());
            }
            
            // 취소 불가 조건 설정.
            tempBuilder.setCancelable(mData.getIsCancelable());
            
            // 취소 이벤트 등록.
            if (mData.getIsCancelable()){
                // The cancel listener is only attached when cancelable, so a non-cancelable dialog
                // never reaches onCancel through it.
                tempBuilder.setOnCancelListener(mCancelListener);
            }
        }
        
        switch (id) {
        case DIALOG_TYPE_1: 
            
            // 표시할 메시지 있으면 세팅.
            if (null != mData.getMessage()){
                tempBuilder.setMessage(mData.getMessage());
            }
            
            
            // 활성화 할 버튼명 있으면 세팅.
            if (null != mData.getBtnNames() && mData.getBtnNames().length != 0){
                String[] tempStrArr = mData.getBtnNames();
                // Example: {"Yes","Later","No"} gives positive Yes, neutral Later, negative No,
                // and names past the third are ignored; one name gives a neutral button; two give
                // positive then negative.
                if (tempStrArr.length > 2){
                    tempBuilder.setPositiveButton(tempStrArr[0], mDialogBtnClickListener);
                    tempBuilder.setNeutralButton(tempStrArr[1], mDialogBtnClickListener);
                    tempBuilder.setNegativeButton(tempStrArr[2], mDialogBtnClickListener);
                } else if (tempStrArr.length == 1) {
                    tempBuilder.setNeutralButton(tempStrArr[0], mDialogBtnClickListener);
                } else {
                    tempBuilder.setPositiveButton(tempStrArr[0], mDialogBtnClickListener);
                    tempBuilder.setNegativeButton(tempStrArr[1], mDialogBtnClickListener);
                }
            }else{
                // With no names, or an empty array, the alert gets a single positive button using
                // R.string.ok.
                tempBuilder.setPositiveButton(R.string.ok, mDialogBtnClickListener);
            }
            
            mNormalDialog = tempBuilder.create();
            isCreate = true;
            break;
        case DIALOG_TYPE_2:
            
            ArrayAdapter<String> tempAdapter;
            // Clicked rows go to mDialogItemClickListener, whose which is the position in the
            // chosen array.
            if (Integer.parseInt(mData.getObj().toString()) == TYPE_EDIT_OPEN){
                tempAdapter = new ArrayAdapter<String>(mBaseContext,
                        android.R.layout.select_dialog_item, mListDialogItems);
            }else{
                tempAdapter = new ArrayAdapter<String>(mBaseContext,
                        android.R.layout.select_dialog_item, mListDialogItems2);
            }
            tempBuilder.setAdapter(tempAdapter, mDialogItemClickListener);
            
            mListDialog = tempBuilder.create();
            isCreate = true;
            break;
            
        case DIALOG_TYPE_3:
            
            // Built directly, without the shared builder; its title, message and cancel handling
            // are applied below.
            mProgressDialog = new ProgressDialog(mBaseContext);
            
            if (null != mData.getTitle()){
                mProgressDialog.setTitle(mData.getTitle());
            }
            
            if (null != mData.getMessage()){
                mProgressDialog.setMessage(mData.getMessage());
            }
            
            // 취소 불가 조건 설정.
            mProgressDialog.setCancelable(mData.getIsCancelable());
            
            // 취소 이벤트 등록.
            if (mData.getIsCancelable()){
                mProgressDialog.setOnCancelListener(mCancelListener);
            }
            
            isCreate = true;
            
            break;
            
        case DIALOG_TYPE_4:
            
            // CustomDialog1 receives the callback itself, while a cancel is still sent through
            // mCancelListener when cancelable.
            mCustomDialog1 = new CustomDialog1(mBaseContext, mData.getTitle(), mData.getContent(), mData.getMessage(), mData.getCallback());
            
            // 취소 불가 조건 설정.
            mCustomDialog1.setCancelable(mData.getIsCancelable());
            
            // 취소 이벤트 등록.
            if (mData.getIsCancelable()){
                mCustomDialog1.setOnCancelListener(mCancelListener);
            }
            
            isCreate = true;
            break;
            
        case DIALOG_TYPE_5:
            
            // Opens at the time last recorded; a set time is recorded by mTimeSetListener.
            mTimePickerDialog = new TimePickerDialog(mBaseContext, mTimeSetListener,
                    mCurrentSetTimeArr[0], mCurrentSetTimeArr[1], DateFormat.is24HourFormat(mBaseContext));
            
            // Only the title is applied here; the data's message is applied only when showDialog
            // reuses the picker.
            if (null != mData.getTitle()){
                mTimePickerDialog.setTitle(mData.getTitle());
            }
            
            // 취소 불가 조건 설정.
            mTimePickerDialog.setCancelable(mData.getIsCancelable());
            
            // Closing the picker, by any button, is reported through mDismissListener.
            mTimePickerDialog.setOnDismissListener(mDismissListener);
            
            isCreate = true;
            break;
        default:
            break;
        }
        
        return isCreate;
    }
    
    /**
     * Any other current dialog gives null.
     */
    public String getDialogInputText(){
        // Example: with the picker current and 7:05 recorded, this returns "07^05"; with
        // CustomDialog1 current it returns that dialog's input text.
        String ret = null;
        
        switch (mCurrentDialogId) {
        case DIALOG_TYPE_4:
            if (null != mCustomDialog1){
                ret = mCustomDialog1.getInputText();
            }
            break;
        case DIALOG_TYPE_5:
            if (null != mTimePickerDialog){
                ret = getCurrentSetTimeToString();
            }
            break;
        default:
            break;
        }
        
        return ret;
    }
    
    /**
     * Pads hour and minute to two digits joined by "^": hour 7, minute 5 gives "07^05"; hour 13,
     * minute 30 gives "13^30".
     */
    private String getCurrentSetTimeToString(){
        String hourStr = String.valueOf(mCurrentSetTimeArr[0]);
        String minStr = String.valueOf(mCurrentSetTimeArr[1]);
        
        if (hourStr.length() == 1){
            hourStr = "0" + hourStr;
        }
        
        if (minStr.length() == 1){
            minStr = "0" + minStr;
        }
        
        return hourStr + "^" + minStr;
    }
    
    
    /**
     * Dismisses and drops only the current type's dialog, so its next show rebuilds it with fresh
     * buttons and listeners; the other cached dialogs stay as they are.
     */
    public void hideCurrentDialog(){
        Debug.log("Dialog hideCurrentDialog");
        
        switch (mCurrentDialogId) {
        case DIALOG_TYPE_1:
            if (null != mNormalDialog){
                mNormalDialog.dismiss();
            }
            
            mNormalDialog = null;
            
            break;
        case DIALOG_TYPE_2:
            if (null != mListDialog){
                mListDialog.dismiss();
            }
            
            mListDialog = null;
            break;
        case DIALOG_TYPE_3:
            if (null != mProgressDialog){
                mProgressDialog.dismiss();
            }
            
            mProgressDialog = null;
            break;
        case DIALOG_TYPE_4:
            if (null != mCustomDialog1){
                mCustomDialog1.dismiss();
            }
            
            mCustomDialog1 = null;
            break;
        case DIALOG_TYPE_5:
            if (null != mTimePickerDialog){
                mTimePickerDialog.dismiss();
            }
            
            mTimePickerDialog = null;
            break;
        default:
            break;
        }
        
        // With the id cleared, the listeners stop passing events on and isDialogShowing returns
        // false until the next showDialog.
        mCurrentDialogId = -1;
    }
    
    public int getShowingDialogId(){
        return mCurrentDialogId;
    }
    
    /**
     * Reports only the dialog for mCurrentDialogId; another cached dialog that is still open is
     * not checked.
     */
    public boolean isDialogShowing(){
        
        boolean isShowing = false;
        
        switch (mCurrentDialogId) {
        case DIALOG_TYPE_1:
            if (null != mNormalDialog){
                isShowing = mNormalDialog.isShowing();
            }
            
            break;
        case DIALOG_TYPE_2:
            if (null != mListDialog){
                isShowing = mListDialog.isShowing();
            }
            break;
        case DIALOG_TYPE_3:
            if (null != mProgressDialog){
                isShowing = mProgressDialog.isShowing();
            }
            break;
        case DIALOG_TYPE_4:
            if (null != mCustomDialog1){
                isShowing = mCustomDialog1.isShowing();
            }
            break;
        case DIALOG_TYPE_5:
            if (null != mTimePickerDialog){
                isShowing = mTimePickerDialog.isShowing();
            }
            break;
        default:
            break;
        }
        
        return isShowing;
    }
    
    /**
     * Dismisses and drops every cached dialog; the context, the data and the recorded time are
     * kept.
     */
    public void destroy(){
        Debug.log("Dialog destroy");
        
        // Cleared first, so no listener passes an event on from here.
        mCurrentDialogId = -1;
        
        if (null != mNormalDialog){
            mNormalDialog.dismiss();
        }
        
        if (null != mListDialog){
            mListDialog.dismiss();
        }
        
        if (null != mProgressDialog){
            mProgressDialog.dismiss();
        }
        
        if (null != mCustomDialog1){
            mCustomDialog1.dismiss();
        }
        
        if (null != mTimePickerDialog){
            mTimePickerDialog.dismiss();
        }
        
        mNormalDialog = null;
        mListDialog = null;
        mProgressDialog = null;
        mCustomDialog1 = null;
        mTimePickerDialog = null;
    }
    
    /**
     * Used for the buttons of the alert type; which is the DialogInterface button constant. The
     * callback is called with no null check, so the data must carry one.
     */
    DialogInterface.OnClickListener mDialogBtnClickListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (getShowingDialogId()) {
            case DIALOG_TYPE_1: // Dialog
                mData.getCallback().onBtnClick(which);
                break;
            case DIALOG_TYPE_4: // Custom Dialog
                mData.getCallback().onBtnClick(which);
                break;
            default:
                break;
            }

        }
    };
    
    /**
     * Passes the clicked row's position on, only while the list dialog is the current one.
     */
    DialogInterface.OnClickListener mDialogItemClickListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (getShowingDialogId()) {
            case DIALOG_TYPE_2: //list
                mData.getCallback().onItemClick(which);
                break;
            default:
                break;
            }

        }
    };
    
    /**
     * Fires whenever the picker closes, whichever way it is closed, and reports -1; the callback
     * can read the recorded time through getDialogInputText.
     */
    DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        
        @Override
        public void onDismiss(DialogInterface dialog) {
            switch (getShowingDialogId()) {
            case DIALOG_TYPE_5: //setTime
                mData.getCallback().onBtnClick(-1);
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Records the chosen time, which the next new picker opens at and getDialogInputText formats.
     */
    TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            Debug.log("onTimeSet hourOfDay : " + hourOfDay + " / minute : " + minute);
            mCurrentSetTimeArr[0] = hourOfDay;
            mCurrentSetTimeArr[1] = minute;
        }
    };
    
    /**
     * Unlike the other listeners this one does not check mCurrentDialogId, so any cancelable
     * dialog it is attached to reaches the current data's onCancel.
     */
    DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {
        
        @Override
        public void onCancel(DialogInterface dialog) {
            mData.getCallback().onCancel();
        }
    };
}
