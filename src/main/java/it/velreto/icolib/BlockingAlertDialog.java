/*
 * Builds an alert dialog from one of thirteen button layouts and shows it so that the caller gets
 * the answer as a plain return value. configure maps a style number to up to three entries, each
 * made of a dialog slot, a label and a result code. showBlocking creates the dialog, attaches
 * listeners for the slots that are not 0, and runs a nested Looper.loop. A button press or a
 * cancel stores a result and posts a message whose handler throws, which ends the nested loop and
 * lets showBlocking return the stored code.
 */
package it.velreto.icolib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class BlockingAlertDialog extends AlertDialog.Builder {
	
	private AlertDialog dialog = null;
	/**
	 * Bound to the main looper, so the nested loop in showBlocking handles its message only when
	 * that method runs on the main thread.
	 */
	private DialogHandler handler = new DialogHandler(Looper.getMainLooper());
	
	/**
	 * The code handed back by showBlocking, set just before the wake-up message is sent.
	 */
	private int result;
	/**
	 * Each slot field holds a DialogInterface button constant, or 0 for no button; positive,
	 * negative and neutral are only entry names, so an entry can sit on any slot.
	 */
	private int positiveButton;
	private int negativeButton;
	private int neutralButton;
	private int positiveResult;
	private int negativeResult;
	private int neutralResult;
	private String positiveText;
	private String negativeText;
	private String neutralText;
	
	public void release() {
		dialog = null;
		handler = null;
		positiveText  = null;
		negativeText = null;
		neutralText = null;
	};
	/**
	 * The result is stored before the message is sent, so the value is already in place when the
	 * handler's exception ends the loop and showBlocking reads it.
	 */
	public void finishWithResult(int result) {
		dialog.dismiss();
		setResult(result);
		Message m = handler.obtainMessage();
		handler.sendMessage(m);
	}
	public BlockingAlertDialog(android.content.Context context, int style, int resId) {
		super(context,resId);
		configure(style);
	}
	
	public void configure(int style) {
		// Slots are reset to 0 so that a style with fewer entries, or any style outside 0 to 12,
		// adds no leftover buttons; with no buttons only a cancel, giving 1, ends the wait.
		positiveButton=0;
		negativeButton=0;
		neutralButton=0;
		
		switch (style) {
			// Style 0 puts its first entry on the negative slot with result 1, the second on the
			// positive slot with result 6, and the third on the neutral slot with result 2.
			case 0: {
				// CANCEL/RETRY
				this.positiveButton = DialogInterface.BUTTON_NEGATIVE;
				this.positiveText = "INTERROMPI";
				this.positiveResult = 1;
				this.negativeButton = DialogInterface.BUTTON_POSITIVE;
				this.negativeText = "RIPROVA";
				this.negativeResult = 6;
				// the third button is placed on the neutral slot
				this.neutralButton = DialogInterface.BUTTON_NEUTRAL;
				this.neutralText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.neutralResult = 2;

				break;
			}
			case 1: {
				// OK
				this.positiveButton = DialogInterface.BUTTON_POSITIVE;
				this.positiveText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.ok);
				this.positiveResult = 5;

				break;
			}
			case 2: {
				// OK/CANCEL
				this.positiveButton = DialogInterface.BUTTON_POSITIVE;
				this.positiveText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.ok);
				this.positiveResult = 5;
				this.negativeButton = DialogInterface.BUTTON_NEGATIVE;
				this.negativeText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.negativeResult = 3;

				break;
			}
			case 3: {
				// RETRY/CANCEL
				this.positiveButton = DialogInterface.BUTTON_POSITIVE;
				this.positiveText = "RIPROVA";
				this.positiveResult = 6;
				this.negativeButton = DialogInterface.BUTTON_NEGATIVE;
				this.negativeText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.negativeResult = 3;

				break;
			}
			case 4: {
				// OK/CANCEL
				this.positiveButton = DialogInterface.BUTTON_POSITIVE;
				this.positiveText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.ok);
				this.positiveResult = 7;
				this.negativeButton = DialogInterface.BUTTON_NEGATIVE;
				this.negativeText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.negativeResult = 4;

				break;
			}
			// Style 5 is style 4 plus a neutral cancel button returning 3, so two buttons show the
			// cancel label but give 4 and 3.
			case 5: {
				this.positiveButton = DialogInterface.BUTTON_POSITIVE;
				this.positiveText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.ok);
				this.positiveResult = 7;
				this.negativeButton = DialogInterface.BUTTON_NEGATIVE;
				this.negativeText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.negativeResult = 4;
				this.neutralButton = DialogInterface.BUTTON_NEUTRAL;
				this.neutralText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.neutralResult = 3;

				break;
			}
			case 6: {
				// RETRY/CANCEL
				this.positiveButton = DialogInterface.BUTTON_POSITIVE;
				this.positiveText = "RIPROVA";
				this.positiveResult = 6;
				this.negativeButton = DialogInterface.BUTTON_NEGATIVE;
				this.negativeText = "INTERROMPI";
				this.negativeResult = 1;
				// the third button is placed on the neutral slot
				this.neutralButton = DialogInterface.BUTTON_NEUTRAL;
				this.neutralText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.neutralResult = 2;

				break;
			}
			// Style 9 shows a single cancel button on the neutral slot, returning 3.
			case 9: {
				this.positiveButton = DialogInterface.BUTTON_NEUTRAL;
				this.positiveText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.positiveResult = 3;

				break;
			}
			// Style 7 returns 2, 1 or 6 from its positive, negative and neutral slots.
			case 7: {
				this.positiveButton = DialogInterface.BUTTON_POSITIVE;
				this.positiveText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.positiveResult = 2;
				this.negativeButton = DialogInterface.BUTTON_NEGATIVE;
				this.negativeText = "INTERROMPI";
				this.negativeResult = 1;
				this.neutralButton = DialogInterface.BUTTON_NEUTRAL;
				this.neutralText = "RIPROVA";
				this.neutralResult = 6;
				
				break;
			}
			// Style 8 puts cancel on the neutral slot with result 3 and OK on the positive slot
			// with result 5.
			case 8: {
				this.positiveButton = DialogInterface.BUTTON_NEUTRAL;
				this.positiveText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.positiveResult = 3;
				this.negativeButton = DialogInterface.BUTTON_POSITIVE;
				this.negativeText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.ok);
				this.negativeResult = 5;

				break;
			}
			// Styles 10 and 11 put cancel on the negative slot with 4 and OK on the positive slot
			// with 7; style 11 adds a neutral cancel with 3.
			case 10: {
				this.positiveButton = DialogInterface.BUTTON_NEGATIVE;
				this.positiveText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.positiveResult = 4;
				this.negativeButton = DialogInterface.BUTTON_POSITIVE;
				this.negativeText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.ok);
				this.negativeResult = 7;

				break;
			}
			case 11: {
				this.positiveButton = DialogInterface.BUTTON_NEGATIVE;
				this.positiveText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.positiveResult = 4;
				this.negativeButton = DialogInterface.BUTTON_POSITIVE;
				this.negativeText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.ok);
				this.negativeResult = 7;
				this.neutralButton = DialogInterface.BUTTON_NEUTRAL;
				this.neutralText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.neutralResult = 3;

				break;
			}
			// Style 12 spreads cancel 3, OK 7 and cancel 4 over the neutral, positive and negative
			// slots; no style assigns one slot twice.
			case 12: {
				this.positiveButton = DialogInterface.BUTTON_NEUTRAL;
				this.positiveText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.positiveResult = 3;
				this.negativeButton = DialogInterface.BUTTON_POSITIVE;
				this.negativeText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.ok);
				this.negativeResult = 7;
				this.neutralButton = DialogInterface.BUTTON_NEGATIVE;
				this.neutralText = IcoApp.iMain_GetApplicationContext().getString(
						android.R.string.cancel);
				this.neutralResult = 4;

				break;
			}
		}
	}
	
	public void setResult(int val) {
		result = val;
	}
	public void setMessageText(String mess) {
		setMessage(mess);
	}
	public void setTitleText(String txt) {
		this.setTitle(txt);
	}
	
	public int showBlocking() {
		  dialog = this.create();
		  // Touching outside also cancels and goes through the cancel listener, giving result 1,
		  // the same code as the buttons with the fixed INTERROMPI label in styles 0, 6 and 7.
		  dialog.setCanceledOnTouchOutside(true);		  
		  dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
          public void onCancel(DialogInterface dialog) {
          	BlockingAlertDialog.this.dialog.dismiss();
          	setResult(1);
        		Message m = handler.obtainMessage();
        		handler.sendMessage(m);
          }});
		
		// Listeners are attached to the created dialog before it is shown, and an entry whose slot
		// is 0 is skipped.
		if(positiveButton!=0)
		dialog.setButton(positiveButton, positiveText,
                new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finishWithResult(positiveResult);
			}
		});

		if(negativeButton!=0)
		dialog.setButton(negativeButton, negativeText,
                new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finishWithResult(negativeResult);
			}
		});

		if(neutralButton!=0)
		dialog.setButton(neutralButton, neutralText,
                new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finishWithResult(neutralResult);
			}
		});
		dialog.show();
		
		// blocks until the handler throws to leave the nested loop
		try {
			// The nested loop keeps dispatching the thread's messages, so the dialog still draws
			// and takes clicks while this method waits; any RuntimeException from a message
			// handled here ends the wait in the same way.
			Looper.loop();
		} catch(RuntimeException exc) {
		}
		return result;
	}
	
	static class DialogHandler extends Handler {
	    public DialogHandler(Looper l) {
	        super(l);
	    }
	    @Override
	    public void handleMessage(Message m) {
	        // The throw carries no data; the answer is read from result after the loop exits.
	        throw new RuntimeException();
	    }
	}
}
