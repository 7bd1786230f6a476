/*
 * Wraps the speech SDK's recognizer and its built-in dialog in a lazily created singleton. Callers
 * get it with getInstance, call startSpeech with a RecognizerListener, and receive each dialog
 * result as plain text with punctuation removed, or else an error description. releaseSpeech
 * cancels and destroys the recognizer and drops the singleton, so the next getInstance builds
 * fresh objects.
 */
package com.gardavel.huddisplay.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;

public class SpeechUtils {
	
	/**
	 * 语音识别对象
	 */
	private SpeechRecognizer mIat;
	private RecognizerDialog iatDialog;
	Context context;
	private static SpeechUtils instance;
	RecognizerListener listener;
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            String text = JsonParser.parseIatResult(results.getResultString());
            // Strips the ideographic full stop, slash, period and comma, so "hello, world."
            // becomes "hello world". isLast is not checked, so every result call is forwarded.
            text = text.replaceAll( "[。/.,]", "" );
            if(listener!=null){
            	listener.onResult(text);
            }
        }
        
        @Override
        public void onError(SpeechError error) {
            if(listener!=null){
            	listener.onError(error.getPlainDescription(true));
            }
        }
    };
	private SpeechUtils(Context context){
		this.context = context;
		// mInitListener is already assigned here, since field initializers run before the
		// constructor body wherever they appear in the class.
		mIat = SpeechRecognizer.createRecognizer(context, mInitListener);
		iatDialog = new RecognizerDialog(context, mInitListener);
	}

	public static SpeechUtils getInstance(Context context){
		// The context from the first call is kept; later calls return the same instance and ignore
		// their context.
		if(instance == null){
			instance = new SpeechUtils(context);
		}
		
		return instance;
	}
    public void startSpeech(RecognizerListener listener) {
    	this.listener = listener;
        iatDialog.setListener(recognizerDialogListener);
        iatDialog.show();
    }
	public void releaseSpeech(){
    	if (null != mIat) {
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    	if(instance != null){
    		instance = null;
    	}
	}
    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            if (code != 0) {
                showTip("初始化失败,错误码："+code);
            }
        }
    };


    @SuppressLint("SdCardPath")
	public void setParam(){
		
	}
	private void showTip(String str){
		System.out.println(str);
	}
	public interface RecognizerListener{
		public void onResult(String str);
		public void onError(String errorMsg);
	}
}
