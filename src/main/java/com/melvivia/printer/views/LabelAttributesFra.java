/*
 * Shows the property panel that matches the selected element on a drag canvas, and turns the
 * canvas elements into TSC label commands sent to the connected printer. bindViews looks up the
 * top bar, canvas and tab indicator in the host activity, and the panel container in this
 * fragment's layout. When a tab changes, it shows the one panel whose index equals the selected
 * element's type. The top bar's right button calls print, which builds one ordered command list:
 * size, gap or black mark, clear, one command per element, then print. Canvas pixel positions are
 * scaled to printer units through the label size in millimetres times 8.
 */
package com.melvivia.printer.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import application.MyApplication;

import com.melvivia.printer.R;

import java.util.ArrayList;
import java.util.List;

import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterTSC;

public class LabelAttributesFra extends Fragment {
    private TopBar mTopBar;
    private TabMenuLayout alphaTabsIndicator;
    private DragView mDragView;
    private List<MoveLayout> moveLayoutList;
    private String TAG="print";
    /**
     * Panel container; child i is the editor for elements of type i, so it needs at least five
     * children.
     */
    public static RelativeLayout LayoutArr;
    //声明控件
    private EditText BarR,BarH,BarC,BarX,BarY,QrR,QrC,QrX,QrY,TR,TC,TX,TY,TYM,TXM,IW,IH,IX,IY;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_label_attributes,container,false);
        onViewCreated(view, savedInstanceState);
        // bindViews must run before addListeners, because addListeners uses the mTopBar that
        // bindViews assigns.
        bindViews(view);
        addListeners();
        return view;
    }
    public void bindViews(View view){
        // These lookups search the host activity's views, not this fragment's, so the activity
        // layout must contain these ids.
        mTopBar=getActivity().findViewById(R.id.topbar_LablePrint);
        LayoutArr=view.findViewById(R.id.LayoutArr);
        mDragView=getActivity().findViewById(R.id.main);
        // print walks the list captured here, so elements are read through this reference at send
        // time.
        moveLayoutList=mDragView.GetMoveList();
        alphaTabsIndicator = getActivity().findViewById(R.id.alphaIndicator);
        alphaTabsIndicator.setOnTabMenuChangedListener(new TabMenuLayout.OnTabMenuChangedListener() {
            @Override
            public void onTabMenuChange(boolean isATab, boolean isBTab, boolean isCTab,int tabid) {
                // Every panel is hidden first, so at most one stays visible after a tab change.
                for (int i=0;i<5;i++)
                    LayoutArr.getChildAt(i).setVisibility(View.GONE);
                // With no elements, all panels stay hidden; otherwise the selected element's type
                // picks the panel, e.g. a text element (type 2) shows child 2.
                if(moveLayoutList.size()>0)
                    LayoutArr.getChildAt(moveLayoutList.get(mDragView.GetSelectedID()).type).setVisibility(View.VISIBLE);
            }
        });
    }
    public void   addListeners(){
        mTopBar.setOnClickTopBar(new TopBar.OnClickTopBar() {
            @Override
            public void clickLeftButton() {
                // Closes the whole host activity, not only this fragment.
                getActivity().finish();
            }

            @Override
            public void clickRightButton() {
                print();
            }
        });
    }
    private void print() {
        if (PortSelectFra.isConnected) {
           // Both callbacks are empty, so the screen shows nothing when sending succeeds or fails.
           MyApplication.binder.writeDataByYouself(
                    new UiExecute() {
                        @Override
                        public void onsucess() {

                        }

                        @Override
                        public void onfailed() {

                        }
                    },
                    new ProcessData() {
                        @Override
                        public List<byte[]> processDataBeforeSend() {
                            // Commands are sent in list order, so size and gap must come before
                            // cls, and print must come last.
                            List<byte[]> lp = new ArrayList<byte[]>();
                            // Label width m and height n in millimetres come from
                            // LabelPrintActivity's settings, while the gap values below come from
                            // PosPrintSelect's.
                            double m =LabelPrintActivity.tscSettings.getmSize();
                            double n =LabelPrintActivity.tscSettings.getnSize();
                            // The canvas size in pixels is the divisor for every scaled
                            // coordinate, so the whole canvas maps onto the whole label.
                            int printWidth = mDragView.getWidth();
                            int printHeight = mDragView.getHeight();
                            //标签  m 毫米 n 毫米
                            lp.add(DataForSendToPrinterTSC.sizeBymm(m, n));
                            // 设置标签间隙: gap or black mark and its m, n from the printer settings
                            // (PosPrintSelect's, as on the other label screens), since this
                            // activity's m and n hold the label size
                            if (PosPrintSelect.tscSettings.isGap())
                                lp.add(DataForSendToPrinterTSC.gapBymm( PosPrintSelect.tscSettings.getmSize(), PosPrintSelect.tscSettings.getnSize()));
                            //否则设置为黑标
                            else
                                lp.add(DataForSendToPrinterTSC.blineBymm(PosPrintSelect.tscSettings.getmSize(),PosPrintSelect.tscSettings.getnSize()));
                            // 清除打印缓冲区
                            lp.add(DataForSendToPrinterTSC.cls());
                            for(int i=0;i<moveLayoutList.size();i++){
                                // Example: X=200 px on a 400 px wide canvas with a 40 mm label
                                // gives 200*40*8/400 = 160; Y uses n and the canvas height the
                                // same way.
                                Log.e(TAG, "processDataBeforeSend: x="+(int)((moveLayoutList.get(i).X*m*8)/printWidth)+"Y="+(int) ((moveLayoutList.get(i).Y*n*8)/printHeight));
                                // Types 0 to 3 are barcode, QR code, text and bitmap; any other
                                // type adds no command.
                                switch (moveLayoutList.get(i).type){
                                    case 0:
                                        // An element with empty content is skipped, so it takes no
                                        // space on the label.
                                        if(!"".equals(moveLayoutList.get(i).Content)){
                                            // Bar height is scaled like Y, through n and the
                                            // canvas height. Rotation is a string parsed with
                                            // Integer.parseInt, so non-numeric text throws
                                            // NumberFormatException.
                                            lp.add(DataForSendToPrinterTSC.barCode((int)((moveLayoutList.get(i).X*m*8)/printWidth),(int) ((moveLayoutList.get(i).Y*n*8)/printHeight),"128",(int)((moveLayoutList.get(i).H*n*8)/printHeight),1,Integer.parseInt(moveLayoutList.get(i).Rotation),2,6,moveLayoutList.get(i).Content));
                                        }
                                        break;
                                    case 1:
                                        if(!"".equals(moveLayoutList.get(i).Content)){
                                            // The QR cell size is integer division of canvas width
                                            // by element width, e.g. 400/100 = 4. An element wider
                                            // than the canvas gives 0.
                                            lp.add(DataForSendToPrinterTSC.qrCode((int)((moveLayoutList.get(i).X*m*8)/printWidth),(int) ((moveLayoutList.get(i).Y*n*8)/printHeight),"H",mDragView.getWidth()/ moveLayoutList.get(i).getWidth(),"A", Integer.parseInt(moveLayoutList.get(i).Rotation),moveLayoutList.get(i).Content));
                                        }
                                        break;
                                    case 2:
                                        if(!"".equals(moveLayoutList.get(i).Content)){
                                            // The scale factors XM and YM are passed through from
                                            // the element unchanged.
                                            lp.add(DataForSendToPrinterTSC.text((int)((moveLayoutList.get(i).X*m*8)/printWidth),(int) ((moveLayoutList.get(i).Y*n*8)/printHeight),"TSS24.BF2",Integer.parseInt(moveLayoutList.get(i).Rotation), moveLayoutList.get(i).XM, moveLayoutList.get(i).YM,moveLayoutList.get(i).Content));
                                        }
                                         break;
                                    case 3:
                                        // Threshold mode is the conversion setting handed to the
                                        // bitmap command.
                                        BitmapToByteData.BmpType Bmptype = BitmapToByteData.BmpType.Threshold;
                                        // Image elements are skipped until a bitmap has been set.
                                        if(moveLayoutList.get(i).bitmap!=null){
                                            lp.add(DataForSendToPrinterTSC.bitmap((int)((moveLayoutList.get(i).X*m*8)/printWidth),(int) ((moveLayoutList.get(i).Y*n*8)/printHeight),0, moveLayoutList.get(i).bitmap, Bmptype));
                                        }
                                        break;
                                }
                            }
                            // 打印  设置打印份数
                            lp.add(DataForSendToPrinterTSC.print(LabelPrintActivity.tscSettings.getRep()));
                            return lp;
                        }
                    });
        } else
            Toast.makeText(getActivity().getApplicationContext(), "当前连接已断开，请重连打印机！",
                    Toast.LENGTH_SHORT).show();
    }

}
