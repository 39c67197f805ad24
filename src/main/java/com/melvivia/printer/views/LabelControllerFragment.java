/*
 * Builds the label-editing toolbar. Once the layout is inflated, the buttons are looked up and
 * each is wired to an action on the DragView with id main, which lives in the host activity's
 * layout. The barcode, QR and text buttons open an input dialog. Accepted text is copied into the
 * DragView's inputText, turned into a bitmap held in the static bitmap field, and then addDragView
 * is called. The picture button hands off to LabelPrintActivity.GetGrant, and another button calls
 * the DragView's deleteView.
 */
package com.melvivia.printer.views;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvivia.printer.R;

import zxing.encoding.EncodingHandler;

/*标签页面Fragment*/

public class LabelControllerFragment extends Fragment {

	private TabMenuView btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;
	/**
	 * Static, so the latest generated image is held at class level and each accepted input
	 * replaces it.
	 */
	protected static Bitmap bitmap;
	private DragView mDragView;

	private String content = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_label_controller, container, false);
		// Called by hand here so the button fields are set before addListeners runs; addListeners
		// dereferences all eight and would fail on unset fields.
		onViewCreated(rootView, savedInstanceState);
        addListeners();
		return rootView;
	}
	
	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
	
		btn1 = (TabMenuView) rootView.findViewById(R.id.btn1);

		btn2 = (TabMenuView) rootView.findViewById(R.id.btn2);
		btn3 = (TabMenuView) rootView.findViewById(R.id.btn3);
		btn4 = (TabMenuView) rootView.findViewById(R.id.btn4);
		btn5 = (TabMenuView) rootView.findViewById(R.id.btn5);
		btn6 = (TabMenuView) rootView.findViewById(R.id.btn6);
		btn7 = (TabMenuView) rootView.findViewById(R.id.btn7);
		btn8 = (TabMenuView) rootView.findViewById(R.id.btn8);
		// Looked up in the activity's view tree rather than in rootView, so the host must already
		// have a layout containing R.id.main when this runs.
		mDragView=(DragView) getActivity().findViewById(R.id.main);
	}

	public void addListeners() {
	
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//拖动缩放条形码对话框
				InputDialog.Builder builder = new InputDialog.Builder(getContext(), R.style.input_dialog_style);
				// Outside touches are ignored, so the dialog closes only through its buttons; the
				// argument-less listener just dismisses it.
				builder.setCanceledOnTouchOutside(false)
						.setonlick(new InputDialog.OnDialogButtonClickListener2() {
							@Override
							public void onDialogButtonClick2() {
								builder.dismiss();
							}
						}).setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(String inputString) {
						// Only non-empty text adds an item, but the dialog is dismissed either
						// way. The barcode is generated at a fixed 350 by 350 and added with fixed
						// bounds 0, 400, 380, 700 and last argument 0. The QR, text and picture
						// items pass 1, 2 and 3.
						if (!inputString.isEmpty()) {

							//将要打印的内容传递给DragView 供上下缩放时显示
							mDragView.inputText = inputString;

							//生成一个条形码，固定大小，需要按照实际需要计算大小
							//参数依次是上下文、要生成条形码的文本、图片宽、高、是否需要文本
							bitmap= EncodingHandler.creatBarcode(getContext(), inputString, 350,350, true);
				           	//将生成的图片作为可拖动控件添加到标签上
				           	mDragView.addDragView(R.layout.my_self_view,0,400,380,700,false,true,0);
						}
						//记得在下面关闭这个对话框
						builder.dismiss();
					}
				}).show();
			}
		});//endof 1

		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//拖动缩放二维码对话框
				InputDialog.Builder builder = new InputDialog.Builder(getContext(), R.style.input_dialog_style);
				builder.setCanceledOnTouchOutside(false)
						.setonlick(new InputDialog.OnDialogButtonClickListener2() {
							@Override
							public void onDialogButtonClick2() {
								builder.dismiss();
							}
						}).setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(String inputString) {
						// Here the bounds follow the bitmap's own size: a 350 by 350 image gives
						// right 350 and bottom 350 + 400 = 750.
						if (!inputString.isEmpty()) {
							mDragView.inputText = inputString;
								bitmap = EncodingHandler.createQRCode(inputString,350);
							mDragView.addDragView(R.layout.my_self_view,0,400,bitmap.getWidth(),bitmap.getHeight()+400,false,true,1);
						}
						builder.dismiss();
					}
				}).show();
			}
		});//endof 2

		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//拖动缩放文本对话框
				InputDialog.Builder builder = new InputDialog.Builder(getContext(), R.style.input_dialog_style);
				builder.setCanceledOnTouchOutside(false)
						.setonlick(new InputDialog.OnDialogButtonClickListener2() {
							@Override
							public void onDialogButtonClick2() {
								builder.dismiss();
							}
						}).setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {
					@Override
					public void onDialogButtonClick(String inputString) {
						if (!inputString.isEmpty()) {
							//拖动缩放文本对话框内容
							mDragView.inputText = inputString;
							// The text becomes a black 10 sp TextView image, so its width and
							// height depend on the text length and the screen density.
							bitmap = creatCodeBitmap(inputString);
							// The bottom edge is offset by 400 to match the top of 400, as for the
							// barcode and QR code items.
							mDragView.addDragView(R.layout.my_self_view,0,400,bitmap.getWidth(),bitmap.getHeight()+400,false,true,2);
						}
						builder.dismiss();
					}
				}).show();
			}
		});//endof 3

		// Casts the host to LabelPrintActivity, so this button only works inside that activity.
		// The chosen picture comes back through that activity's onActivityResult, not here.
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LabelPrintActivity)getActivity()).GetGrant();
			}
		});
		btn5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btn6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Which item is removed is decided inside DragView.deleteView.
				mDragView.deleteView();
			}
		});
		btn8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});}

        //将文本绘制为图片
    public Bitmap creatCodeBitmap(String contents) {
        // Renders text off screen. With UNSPECIFIED specs the TextView measures to its natural
        // size, layout gives it exactly those bounds, and the drawing cache built from it is
        // returned, so the image is as large as the text.
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(layoutParams);
        tv.setText(contents);
        // Caching is enabled before buildDrawingCache so that getDrawingCache returns this
        // rendering.
        tv.setDrawingCacheEnabled(true);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(10.0f);
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        tv.buildDrawingCache();
        Bitmap bitmap = tv.getDrawingCache();
        return bitmap;
    }

    public String GetInput(){
        // Same dialog setup as the item buttons, but both listeners only dismiss it. The result is
        // read from the builder right after show() is called.
        InputDialog.Builder builder = new InputDialog.Builder(getContext(),R.style.input_dialog_style);
        builder.setCanceledOnTouchOutside(false)
                .setonlick(new InputDialog.OnDialogButtonClickListener2() {
                    @Override
                    public void onDialogButtonClick2() {
                        builder.dismiss();
                    }
                })
                .setOnDialogButtonClickListener(new InputDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onDialogButtonClick(String inputString) {
                        builder.dismiss();
                    }
                }).show();
        return builder.getInputString();
    }

}
