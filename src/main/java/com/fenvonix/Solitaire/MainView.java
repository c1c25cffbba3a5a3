/*
 * Runs a Klondike-style solitaire game as a single custom Android view that draws the table, reads
 * touches and holds all game state in arrays of card values 0..51. Card images are cut from one
 * horizontal strip of 52 faces, with each value v at x = v*nPPW. Touches go to one of three
 * screens, picked by bSet and bMenu: settings, menu, or play. On the play screen, taps on the
 * columns, the waste slots and the foundations go through ClickPP as location codes 0..13. Every
 * move is logged as a (source, destination, count) triple in a 100-entry ring, which DelUndo
 * replays backwards. onSizeChanged must run once before the first draw, because it loads the
 * scaled bitmaps and deals the first game.
 */
package com.fenvonix.Solitaire;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class MainView extends View 
{
	/**
	 * Capacity of the undo ring; once it is full, each new entry overwrites the oldest one.
	 */
	private final static int UNMAX=100;
	
	/**
	 * bSet shows the settings screen instead of the table; bSetP3 is the draw mode being edited
	 * there, and it is copied into bP3 only when the confirm box is tapped.
	 */
	private boolean bSet,bSetP3;

    
    private Bitmap bitBack;
    private Bitmap bitPP,bitPC,bitSel,bitN1,bitSet;
    private Bitmap bitMenu;
    private Bitmap bitPD,bitPB;                        //PD桌上的牌堆

    
    private Paint myPaint=new Paint(); 

    private Rect rstSrc,rstDst,rstBlack,rstWhite,rstSel,rstTemp;
    private Rect rstN1,rstNew,rstUndo,rstSet,rstReturn;

	/**
	 * Hit boxes on the settings screen, given in a 480x320 design space and scaled in LoadPic:
	 * 0..5 are card-back choices, 6 is one-card mode, 7 is three-card mode, 8 is confirm.
	 */
	private Rect[] aryRst=new Rect[9];
	

    private int m_nScreenWidth,m_nScreenHeight;
    private int nPPW,nPPH;
    private int nPPseedis,nPPseedis2,nPPnoseedis,nPPdis,nPPdis2;
    private int nPPy,nPPy2;
    private int nEndx;
    private int nSely,nSelx;                    //選取的卡片座標
    private int nMidcnt,nSel;                   //中間堆列卡片數目,與選取的卡片編號
    private int nBackNum;
    private int nMenux,nMenuy;

    
    private long lTime;                     //連點兩次的間距

    private int[] PPTotal;                  //桌面上每一行的卡片數
    private int[] PPEnd;                    //最終的四疊
    private int[] PPLeave;                  //牌堆中剩餘的卡
    private int PPLn,PPLTotal;              //牌堆目前位置與總數
    private int[] PPMid;                    //剩下的3張,動了之後再加到剩餘卡上
    
    private int[] RowBot;                 	//直行底部座標

    
    private boolean bMenu;    

    
    /**
     * One undo entry. Codes 0..6 are columns, 7..9 are waste slots and 10..13 are foundations; a
     * source of 100 means a card in column nDst was turned face up, and 200 means a stock draw.
     */
    private class undoData{
    	int nSrc,nDst,nCnt;
    }
    
    /**
     * nUndoH is the next slot to write in myUndo, and nUndoCnt is how many entries can still be
     * undone, capped at UNMAX.
     */
    private int nUndoH,nUndoCnt;
    private undoData[] myUndo=new undoData[UNMAX];
    
    /**
     * Set until the first onSizeChanged has loaded the bitmaps and dealt a game.
     */
    private boolean bLoad=true;
 
    
    public Sol myAct;
    public AlertDialog ExitDlg;
    public boolean bP3=false;					//true=3張卡模式  false=1張卡模式						
 	public int myBackNum=0;
	
	/**
	 * Allocates fixed-size game arrays: 7 columns of 20 slots, 4 foundations, a 24-card stock and
	 * 3 visible waste slots. Button rectangles are set in 480x320 design units here and scaled in
	 * place by LoadPic.
	 */
	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Each column holds at most 20 slots; every slot starts with value -1 and is reused across
		// games.
		PP=new ppData[7][20];
		PPTotal=new int[7];
		PPEnd=new int[4];
		PPLeave=new int[24];
		PPMid=new int[3];
		RowBot=new int[7];

		rstSrc=new Rect();
		rstDst=new Rect();
		rstBlack=new Rect();
		rstWhite=new Rect();
		rstSel=new Rect();
		
		rstN1=new Rect(155,15,205,65);
		rstNew=new Rect(135,120,235,170);
		rstUndo=new Rect(245,120,345,170);
		rstSet=new Rect(135,180,235,230);
		rstReturn=new Rect(245,180,345,230);
		
		rstTemp=new Rect();
		
		aryRst[8]=new Rect(305,234,475,284);
		aryRst[7]=new Rect(330,134,450,174);
		aryRst[6]=new Rect(330,83,450,123);
		aryRst[0]=new Rect(17,68,87,158);
		aryRst[1]=new Rect(115,68,185,158);
		aryRst[2]=new Rect(210,68,280,158);
		aryRst[3]=new Rect(17,180,87,270);
		aryRst[4]=new Rect(115,180,185,270);
		aryRst[5]=new Rect(210,180,280,270);

		for(int i=0;i<UNMAX;i++){
    		undoData temp=new undoData();
    		myUndo[i]=temp;
    	}		
		
		for(int i=0;i<7;i++){
			for(int j=0;j<20;j++){
		   		ppData temp=new ppData();
	    		temp.nValue=-1;
	    		PP[i][j]=temp;
			}
	    }
	   
		// The exit dialog calls myAct.finish(), so myAct has to be assigned before the dialog is
		// shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Are you Exit?")
		.setCancelable(false)
		.setTitle("Solitaire")
		.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				myAct.finish();
			}
		})
		.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		ExitDlg = builder.create();
	}

	/**
	 * Deals a new game: it shuffles 0..51, deals 1 to 7 cards into the columns with only the top
	 * card face up, and puts the remaining 24 cards in the stock. It also clears the foundations,
	 * the waste, the selection and the undo history.
	 */
	private void NewGame(){
		int i,j,k;
		int[] aryTemp=new int[52];
		int n;
		
		for(i=0;i<52;i++)
			aryTemp[i]=i;
			
		// Swaps each position with itself or a lower one. Math.random()*(i+1) truncates to 0..i.
		for(i=51;i>0;i--){			
			// Picks an index from 0 to i inclusive, so this is a Fisher–Yates shuffle.
			n=(int) (Math.random()*(i+1));
			k=aryTemp[i];
			aryTemp[i]=aryTemp[n];
			aryTemp[n]=k;
		}
	
		// Column i gets i+1 cards, so 1+2+…+7 = 28 cards are dealt, leaving 52-28 = 24 for the
		// stock.
		for(i=0;i<7;i++)
			PPTotal[i]=i+1;

		n=0;
		for(i=0;i<7;i++)
			for(j=0;j<PPTotal[i];j++){
				PP[i][j].nValue=aryTemp[n];
	    		PP[i][j].bSee=false;
	    		n++;
			}
		
		i=0;
		while(n<52){
			PPLeave[i]=aryTemp[n];
			i++;
			n++;
		}
		
		// PPLeave[PPLn] is the next card to draw, and draws move PPLn downward. Entries above PPLn
		// have already been drawn and form the waste, with PPLeave[PPLn+1] the most recent.
		PPLTotal=24;
		PPLn=PPLTotal-1;
		
		//每一疊最上面那一張要翻開
		for(i=0;i<7;i++)
			PP[i][PPTotal[i]-1].bSee=true;	
		
		//清空最終區四疊
		for(i=0;i<4;i++)
			PPEnd[i]=-1;
		
		for(i=0;i<3;i++)
			PPMid[i]=-1;
		
		nMidcnt=0;
		nSel=-1;
		
		nUndoH=0;
		nUndoCnt=0;
	}
	
    /**
     * Draws either the game table or the settings screen, and records geometry that the touch
     * handler later reads: RowBot per column, and rstBlack.right and rstWhite.left for the stock
     * and waste hit areas.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!bSet){
	        canvas.drawBitmap(bitBack, 0, 0, null);
	        canvas.drawBitmap(bitN1, rstN1.left, rstN1.top, null);	        
	        
	    	rstSrc.top=0;
	    	rstSrc.bottom=nPPH;
	    	rstDst.left=nPPdis;
	    		    	
	    	// Face-up cards are stacked nPPseedis apart and face-down cards nPPnoseedis apart, so
	    	// a column's height depends on how many cards are face up.
	    	for(int i=0;i<7;i++){
	    		rstDst.top=nPPy;
	    		rstDst.right=rstDst.left+nPPW;
	    		
	    		for(int j=0;j<PPTotal[i];j++){
	    			rstDst.bottom=rstDst.top+nPPH;	    			
	
		    		if(PP[i][j].bSee){
		    			int nTemp=PP[i][j].nValue;
		    			
			    		// The source rectangle picks card nTemp from the 52-wide face strip.
			    		rstSrc.left=nTemp*nPPW;              	//卡为54*73
			    		rstSrc.right=rstSrc.left+nPPW;
			    		
			    		canvas.drawBitmap(bitPP, rstSrc, rstDst, null);
			    		rstDst.top+=nPPseedis;			    		
		    		}else{
		    			canvas.drawBitmap(bitPC, rstDst.left, rstDst.top, null);
			    		rstDst.top+=nPPnoseedis;			    		
		    		}
		    	}  	
	    		// Stores the bottom of the column's last card, which the touch handler uses as the
	    		// column's lower hit edge.
	    		RowBot[i]=rstDst.bottom;
	    		rstDst.left+=nPPdis+nPPW;
	    	}
	    	
	    	//PD牌堆还有剩余卡片
	    	rstDst.top=nPPy2;
	    	rstDst.left=nPPdis;
	    	
	    	canvas.drawBitmap(bitPD, rstDst.left, rstDst.top, null);
	    	// Draws one card back for every 8 undrawn cards, each offset by nPPdis2. For example,
	    	// PPLn=23 gives i=0, 8 and 16, so 3 backs are drawn; PPLn=-1 draws none and leaves
	    	// only the empty stock image.
	    	for(int i=0;i<=PPLn;i=i+8){          //显示剩余的背面张数
	    		canvas.drawBitmap(bitPC, rstDst.left, rstDst.top, null);
	    		rstDst.left+=nPPdis2;
	    	}	    		    	   	
	    	// Widens the stock hit area to cover the fanned backs just drawn.
	    	rstBlack.right=rstDst.left+nPPW;
	    	
			// 画翻开的3张牌	    	
	    	rstDst.left=nPPdis*2+nPPW;
	    	rstDst.top=nPPy2;
	    	rstDst.bottom=rstDst.top+nPPH;
	    	rstSrc.top=0;
	    	rstSrc.bottom=nPPH;
		    	
	    	for(int i=0;i<3;i++){
		    	if(PPMid[i]!=-1){
		    		// rstWhite.left ends at the last slot drawn, which is the top playable waste
		    		// card, and only that card's area accepts taps.
		    		rstWhite.left=rstDst.left;		    			
		    		
		    		rstSrc.left=PPMid[i]*nPPW;                //卡为54*73
		    		rstSrc.right=rstSrc.left+nPPW;
		    		rstDst.right=rstDst.left+nPPW;
		    		
		    		canvas.drawBitmap(bitPP, rstSrc, rstDst, null);		    			    		
		    		rstDst.left+=nPPseedis2;		    		
		    	}
	    	}	    	
	    	//画最终的四叠牌
	    	rstDst.top=nPPy2;
	    	rstDst.bottom=rstDst.top+nPPH;	    	
	    	rstDst.left=nEndx;
	    	rstSrc.top=0;
	    	rstSrc.bottom=nPPH;
	    		    	
	    	// Foundations start at nEndx, the x of the fourth column. An empty pile (-1) shows the
	    	// placeholder image; otherwise only its top card is drawn.
	    	for(int i=0;i<4;i++){
	    		int nTemp=PPEnd[i];
	    		
		    	if(nTemp==-1){
		    		canvas.drawBitmap(bitPB, rstDst.left, rstDst.top, null);
		    	}else{
		    		rstDst.right=rstDst.left+nPPW;
		    		rstSrc.left=nTemp*nPPW;              	//卡为54*73
		    		rstSrc.right=rstSrc.left+nPPW;
		    		canvas.drawBitmap(bitPP, rstSrc, rstDst, null);			    		
		    	}
	    		rstDst.left+=nPPdis+nPPW;
	    	}		    		    	
	    	if(nSel!=-1)	    		
	    		canvas.drawBitmap(bitSel, rstSel.left, rstSel.top, null);
	    		    	
    		// The menu is drawn over the table after a half-transparent black fill (alpha 128)
    		// dims it.
    		if(bMenu){
    			canvas.drawARGB(128, 0, 0, 0);    			
    			canvas.drawBitmap(bitMenu, nMenux, nMenuy, null);
    		}	    		    	
    		
	        myPaint.setAntiAlias(false);
	      	myPaint.setARGB(255, 0, 255, 0);
	      	
	        canvas.drawLine(0, 0, m_nScreenWidth, 0, myPaint);	        
	    	canvas.drawLine(0, 0, 0, m_nScreenHeight, myPaint); 
	    	canvas.drawLine(m_nScreenWidth-1, m_nScreenHeight-1, 0, m_nScreenHeight-1, myPaint);
	    	canvas.drawLine(m_nScreenWidth-1, m_nScreenHeight-1, m_nScreenWidth-1, 0, myPaint);
        }else{    // 画设定画面背景
	        canvas.drawBitmap(bitBack, 0, 0, null);
	        canvas.drawBitmap(bitSet, 0, 0, null);
	        
	        myPaint.setAntiAlias(false);
	     	myPaint.setARGB(255, 0, 255, 0);
	      	
	        canvas.drawLine(0, 0, m_nScreenWidth, 0, myPaint);	        
	    	canvas.drawLine(0, 0, 0, m_nScreenHeight, myPaint); 
	    	canvas.drawLine(m_nScreenWidth-1, m_nScreenHeight-1, 0, m_nScreenHeight-1, myPaint);
	    	canvas.drawLine(m_nScreenWidth-1, m_nScreenHeight-1, m_nScreenWidth-1, 0, myPaint);

	        // On the settings screen, outlines the currently chosen draw mode (box 7 for
	        // three-card, box 6 for one-card) and the chosen back (box nBackNum).
	        int i;
	    	if(bSetP3)
	    		i=7;
	    	else
	    		i=6;
	    	
	    	canvas.drawLine(aryRst[i].left, aryRst[i].top, aryRst[i].right, aryRst[i].top, myPaint); 
	    	canvas.drawLine(aryRst[i].left, aryRst[i].top, aryRst[i].left, aryRst[i].bottom, myPaint); 
	    	canvas.drawLine(aryRst[i].right, aryRst[i].bottom, aryRst[i].left, aryRst[i].bottom, myPaint); 
	    	canvas.drawLine(aryRst[i].right, aryRst[i].bottom, aryRst[i].right, aryRst[i].top, myPaint); 
	    	
	    	i=nBackNum;
	    	canvas.drawLine(aryRst[i].left, aryRst[i].top, aryRst[i].right, aryRst[i].top, myPaint); 
	    	canvas.drawLine(aryRst[i].left, aryRst[i].top, aryRst[i].left, aryRst[i].bottom, myPaint); 
	    	canvas.drawLine(aryRst[i].right, aryRst[i].bottom, aryRst[i].left, aryRst[i].bottom, myPaint); 
	    	canvas.drawLine(aryRst[i].right, aryRst[i].bottom, aryRst[i].right, aryRst[i].top, myPaint); 
        }
    }
    
	/**
	 * Rebuilds the card-back bitmap from design pc0..pc5 according to myBackNum, recycling the old
	 * one first. It needs nPPW and nPPH, so it must run after LoadPic has computed them.
	 */
	private void LoadBack(){
		Resources r=this.getContext().getResources();
		
		if(bitPC!=null)
			bitPC.recycle();
		
        bitPC=Bitmap.createBitmap(nPPW, nPPH, Bitmap.Config.ARGB_4444);   //背面为54*73
        Canvas can3 = new Canvas(bitPC); 
        
        // pc0 is the fallback, so any myBackNum outside 1..5 gives back 0.
        Drawable dra=r.getDrawable(R.drawable.pc0);
        if(myBackNum==1)
        	dra=r.getDrawable(R.drawable.pc1);
        else if(myBackNum==2)
        	dra=r.getDrawable(R.drawable.pc2);
        else if(myBackNum==3)
        	dra=r.getDrawable(R.drawable.pc3);
        else if(myBackNum==4)
        	dra=r.getDrawable(R.drawable.pc4);
        else if(myBackNum==5)
        	dra=r.getDrawable(R.drawable.pc5);
        
    	dra.setBounds(0, 0, nPPW, nPPH);
    	dra.draw(can3);     	
	}
	
	/**
	 * Scales the design-space rectangles and spacings from 480x320 to the real view size, then
	 * renders each drawable into a bitmap of the final size so that onDraw only blits. It changes
	 * the rectangles in place, so it must run only once.
	 */
	private void LoadPic(){
		Resources r=this.getContext().getResources();

		// *****将设定位图坐标转换为实际位图坐标*************************/
		for(int i=0;i<9;i++){
			// Multiplies before dividing so integer division loses less. For example, with a width
			// of 800, left 17 becomes 17*800/480 = 28.
			aryRst[i].left=aryRst[i].left*m_nScreenWidth/480;
			aryRst[i].right=aryRst[i].right*m_nScreenWidth/480;
			
			aryRst[i].top=aryRst[i].top*m_nScreenHeight/320;
			aryRst[i].bottom=aryRst[i].bottom*m_nScreenHeight/320;
		}
		
		rstN1.left=rstN1.left*m_nScreenWidth/480;
		rstN1.right=rstN1.right*m_nScreenWidth/480;
		rstN1.top=rstN1.top*m_nScreenHeight/320;
		rstN1.bottom=rstN1.bottom*m_nScreenHeight/320;
		
		rstNew.left=rstNew.left*m_nScreenWidth/480;
		rstNew.right=rstNew.right*m_nScreenWidth/480;
		rstNew.top=rstNew.top*m_nScreenHeight/320;
		rstNew.bottom=rstNew.bottom*m_nScreenHeight/320;
		
		rstUndo.left=rstUndo.left*m_nScreenWidth/480;
		rstUndo.right=rstUndo.right*m_nScreenWidth/480;
		rstUndo.top=rstUndo.top*m_nScreenHeight/320;
		rstUndo.bottom=rstUndo.bottom*m_nScreenHeight/320;
		
		rstSet.left=rstSet.left*m_nScreenWidth/480;
		rstSet.right=rstSet.right*m_nScreenWidth/480;
		rstSet.top=rstSet.top*m_nScreenHeight/320;
		rstSet.bottom=rstSet.bottom*m_nScreenHeight/320;
		
		rstReturn.left=rstReturn.left*m_nScreenWidth/480;
		rstReturn.right=rstReturn.right*m_nScreenWidth/480;
		rstReturn.top=rstReturn.top*m_nScreenHeight/320;
		rstReturn.bottom=rstReturn.bottom*m_nScreenHeight/320;
		
	   	nPPnoseedis=m_nScreenHeight*5/320;
	   	nPPseedis=m_nScreenHeight*15/320;
	   	nPPseedis2=m_nScreenWidth*10/480;
	   	nPPy=m_nScreenHeight*80/320;
	   	nPPy2=m_nScreenHeight*2/320;
	   	
	   	nPPdis2=m_nScreenWidth*3/480;
		
        // 建立卡片底圖
       	bitBack=Bitmap.createBitmap(m_nScreenWidth, m_nScreenHeight, Bitmap.Config.RGB_565);
        Canvas can = new Canvas(bitBack); 
        
        Drawable dra=r.getDrawable(R.drawable.back);
    	dra.setBounds(0, 0, m_nScreenWidth, m_nScreenHeight);
    	dra.draw(can); 
    	
    	bitSet=Bitmap.createBitmap(m_nScreenWidth, m_nScreenHeight, Bitmap.Config.ARGB_8888);
        Canvas can22 = new Canvas(bitSet); 

        dra=r.getDrawable(R.drawable.myset);
    	dra.setBounds(0, 0, m_nScreenWidth, m_nScreenHeight);
    	dra.draw(can22); 
        
        // 建立卡片
        nPPW=m_nScreenWidth*54/480;
        nPPH=m_nScreenHeight*73/320;

        int nW=nPPW*52;
        int nH=nPPH;
        
        bitPP=Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_4444);          // 52張卡片橫排
        Canvas can1 = new Canvas(bitPP); 
        
        dra=r.getDrawable(R.drawable.pp);
    	dra.setBounds(0, 0, nW, nH);
    	dra.draw(can1);  
    	
    	// 卡位
        bitPB=Bitmap.createBitmap(nPPW, nPPH, Bitmap.Config.ARGB_4444);
        Canvas can2 = new Canvas(bitPB); 
     
        dra=r.getDrawable(R.drawable.pb);
        dra.setBounds(0, 0, nPPW, nPPH);
        dra.draw(can2);
    	
        // Splits the width left after seven cards into eight equal gaps. At width 800, nPPdis =
        // (800-630)/8 = 21 and nEndx = 21*4+90*3 = 354, which is the left edge of the fourth
        // column.
        nPPdis=(m_nScreenWidth-nPPW*7)/8;
	    nEndx=nPPdis*4+nPPW*3;
	    
	    LoadBack();
	    
 	    // 剩余牌堆
        bitPD=Bitmap.createBitmap(nPPW, nPPH, Bitmap.Config.ARGB_4444);   //背面为54*73
        Canvas can4 = new Canvas(bitPD); 
     
        dra=r.getDrawable(R.drawable.pd1);
        dra.setBounds(0, 0, nPPW, nPPH);
        dra.draw(can4);
        
        // 選取框
        bitSel=Bitmap.createBitmap(nPPW, nPPH, Bitmap.Config.ARGB_4444);
        Canvas can5 = new Canvas(bitSel); 
     
        dra=r.getDrawable(R.drawable.sel);
        dra.setBounds(0, 0, nPPW, nPPH);
        dra.draw(can5);
        
        // Fixes the vertical extent and left edge of the stock and waste hit boxes; onDraw and the
        // touch handler supply their right and left edges.
        rstBlack.left=nPPdis;
        rstBlack.top=nPPy2;
        rstBlack.bottom=rstBlack.top+nPPH;
        rstWhite.top=rstBlack.top;
        rstWhite.bottom=rstBlack.bottom;
   
        nW=rstN1.width();
        nH=rstN1.height();
        
        bitN1=Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_4444);
        Canvas can6 = new Canvas(bitN1); 
     
        dra=r.getDrawable(R.drawable.n1);
        dra.setBounds(0, 0, nW, nH);
        dra.draw(can6);
               
        // The menu is half the width and half the height of the view, and it is centred.
        nW=m_nScreenWidth*240/480;
        nH=m_nScreenHeight*160/320;
       
        bitMenu=Bitmap.createBitmap(nW, nH, Bitmap.Config.ARGB_4444);
        Canvas can7 = new Canvas(bitMenu); 
     
        dra=r.getDrawable(R.drawable.menu);
        dra.setBounds(0, 0, nW, nH);
        dra.draw(can7);
        
        nMenux=(m_nScreenWidth-nW)/2;
        nMenuy=(m_nScreenHeight-nH)/2;	
   }
	
	//*****************強制横置畫面*******************************
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always reports landscape size by swapping width and height when the display is taller
		// than it is wide; the height is then reduced by 40 pixels.
		int nScreenW,nScreenH;
		DisplayMetrics dm=getContext().getResources().getDisplayMetrics();
		
		if(dm.widthPixels<dm.heightPixels){
			nScreenW=dm.heightPixels;
			nScreenH=dm.widthPixels;
		}else{
			nScreenW=dm.widthPixels;
			nScreenH=dm.heightPixels;
		}
		setMeasuredDimension(nScreenW,nScreenH-40);  
	}
	
	//********************觸控事件處理*************************************
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
    	// Handles only ACTION_DOWN and always returns true. The screen is chosen in this order:
    	// settings first, then the menu, then the table.
    	int xx, yy;
    	int nCode=event.getAction();

    	if (nCode==MotionEvent.ACTION_DOWN) 
    	{
            xx=(int)event.getX();
    		yy=(int)event.getY();
            if(bSet){
            	if(aryRst[7].contains(xx,yy)){
            		if(!bSetP3){
            			bSetP3=true;
            			invalidate();
            		}
            	}else if(aryRst[6].contains(xx,yy)){
            		if(bSetP3){
            			bSetP3=false;
            			invalidate();
            		}
            	}else if(aryRst[8].contains(xx,yy)){
            		// Confirm: a changed back is reloaded and saved. A changed draw mode is saved
            		// and starts a new game, because the stock logic depends on bP3.
            		bSet=false;
            		
            		if(myBackNum!=nBackNum){
            			myBackNum=nBackNum;
            			LoadBack();
            			myAct.SavePara();
            		}	
            		
            		if(bSetP3!=bP3){
            			bP3=bSetP3;
            			myBackNum=nBackNum;
			            myAct.SavePara();            			            		   
			            NewGame();
            		}	
            		invalidate();
            	}else{
	            	// bSetP3 and nBackNum are edit copies, applied only when aryRst[8] is tapped.
	            	for(int i=0;i<6;i++){
	            		if(aryRst[i].contains(xx,yy)){
	            			if(nBackNum!=i){
	            				nBackNum=i;
	            				invalidate();
	            			}	
	            			break;
	            		}	
	            	}
            	}	
            }else if(bMenu){
            	if(rstNew.contains(xx,yy)){
            		NewGame();
            		bMenu=false;
            		invalidate();
            	}else if(rstUndo.contains(xx,yy)){
            		if(nUndoCnt>0){
            			DelUndo();
            			bMenu=false;
            			invalidate();
            		}
            	}else if(rstSet.contains(xx,yy)){
            		// Opens settings with edit copies taken from the current values, so leaving
            		// without confirming would keep bP3 and myBackNum unchanged.
            		bSetP3=bP3;
            		nBackNum=myBackNum;            		
            		            		
            		bSet=true;            		
            		bMenu=false;
            		invalidate();
            	}else if(rstReturn.contains(xx,yy)){
            		bMenu=false;
            		invalidate();
            	}	
            }else{
	            // rstN1 is the button that opens the menu.
	            if(rstN1.contains(xx,yy)){
	            	bMenu=true;
	            	invalidate();
	            }else{
	            	int i;
	            	//*********上方剩的牌**************************************************	   	
	                if(PPLTotal>0&&rstBlack.contains(xx,yy)){
	                	// Tapping the stock hides the current waste view and cancels any selection
	                	// before drawing. Drawn cards stay in PPLeave above PPLn.
	                	for(i=0;i<3;i++)
		            		PPMid[i]=-1;
	                	nMidcnt=0;
	                	nSel=-1;
	                	
	                	if(PPLn>-1){
	                		// Three-card mode draws up to three cards into PPMid[0], [1], [2] in
	                		// order and stops early when the stock runs out. PPMid[nMidcnt-1] ends
	                		// up as the top card.
	                		if(bP3){
			            		for(i=0;i<3;i++){
			            			PPMid[i]=PPLeave[PPLn];
			            			PPLn--;
			            			nMidcnt++;
			            			if(PPLn<0)
			            				break;
			            		}
	                		}else{
	                			PPMid[0]=PPLeave[PPLn];
		            			PPLn--;
		            			nMidcnt++;		            			
	                		}	
	                		// Logged as (200, 0, count) so that undo can add the count back to
	                		// PPLn.
	                		AddUndo(200,0,nMidcnt);
	                	}else{
	                		// An empty stock is recycled: PPLn goes back to the top, so every
	                		// drawn card becomes undrawn again. The count 200 marks this case for
	                		// undo.
	                		PPLn=PPLTotal-1;
	                		AddUndo(200,0,200);
	                	}	
	            		invalidate();
	            		return(true);
	            	}
	                
	                if(nMidcnt>0){
	                	rstWhite.right=rstWhite.left+nPPW;
	                	
		                if(rstWhite.contains(xx,yy)){
		                	// Only the highest filled waste slot is playable, and it is sent to
		                	// ClickPP as 7 plus its index.
		                	for(i=2;i>-1;i--)
	                			if(PPMid[i]!=-1){
	                				nSelx=rstWhite.left;
	                				nSely=rstWhite.top;	                				
	                				ClickPP(i+7);
	                				return(true);
	                			}	
			            	return(true);
		                }
	                }	
	                
	            	//******4叠终点区**********************************************************
	                rstTemp.left=nEndx;
	                // Each foundation hit box is nPPW wide and spaced nPPW+nPPdis apart, starting
	                // at nEndx; it maps to codes 10..13.
	                rstTemp.top=nPPy2;
	                rstTemp.bottom=rstTemp.top+nPPH;
	                
	            	for(i=0;i<4;i++){
	                    rstTemp.right=rstTemp.left+nPPW;
	
	            		if(rstTemp.contains(xx,yy)){
	            			nSelx=rstTemp.left;
	            			nSely=rstTemp.top;
	            			
	            			ClickPP(10+i);
	            			return(true);
	            		}
	            		rstTemp.left+=nPPW+nPPdis;
	            	}
	            	
	            	//******7叠牌堆***********************************************************
	            	rstTemp.left=nPPdis;
	            		
		            // A column's hit box runs from nPPy down to its last card's bottom. An empty
		            // column reaches the bottom of the screen so it can still receive cards.
		            for(i=0;i<7;i++){                    	
		                rstTemp.right=rstTemp.left+nPPW;	  
		            	rstTemp.top=nPPy;         	
		            	if(PPTotal[i]==0)
		            		rstTemp.bottom=m_nScreenHeight;
		            	else
		            		rstTemp.bottom=RowBot[i];
	
		 		    	if(rstTemp.contains(xx,yy)){
		 		    		nSelx=rstTemp.left;
		 		    		// The selection frame is placed over the column's last card.
		 		    		nSely=rstTemp.bottom-nPPH;
		 		    		
		 		    		ClickPP(i);
		 		    		return(true);
		 		    	}
		 		    	rstTemp.left+=nPPW+nPPdis;
		            }
	            }
            } 
        }
        
		return(true);
	}
	
    /**
     * Moves face-up column tops to the foundations automatically. It computes the card each pile
     * needs next, moves the first match it finds, logs it, and then calls itself again until
     * nothing moves.
     */
    private void ChkPP(){
    	int i,j;
    	int[] aryDst=new int[4];		    	    	
    	boolean bFind;
    	
    	// Pile i accepts only the block i*13..i*13+12, starting with i*13 when empty. A pile whose
    	// top has value%13==12 is full and gets 1000, which no card matches.
    	for(i=0;i<4;i++){
    		if(PPEnd[i]%13==12){
    			aryDst[i]=1000;            //工作完成
    		}else{
    			if(PPEnd[i]==-1){          //空叠只能放A
    				aryDst[i]=i*13;    	               	    			
    			}else
    				aryDst[i]=PPEnd[i]+1;
    		}	
    	}
    	
    	bFind=false;
    	for(i=0;i<7;i++){
	   		if(PPTotal[i]!=0&&PP[i][PPTotal[i]-1].bSee){
	   			int nTemp=PP[i][PPTotal[i]-1].nValue;
	   			
	    		for(j=0;j<4;j++){
	    			if(nTemp==aryDst[j]){
	    		    	PPEnd[j]=nTemp;
	    		    	PPTotal[i]--;	    		    	
	    		    	AddUndo(i,j+10,1);
	    		    	
	    		    	bFind=true;
	    		    	break;
	    			}
	    		}
	    		if(bFind)
	    			break;
	   		}	
    	}
    	
    	// Each call moves at most one card, so the recursion goes as deep as the number of cards
    	// moved automatically.
    	if(bFind)
    		ChkPP();
    }
    
    /*****点选牌***********************************************************/
    private void ClickPP(int nClick){
    	// A two-tap state machine. With nothing selected (nSel=-1), a tap selects a face-up source
    	// or turns over a face-down column top. With a source selected, a tap on a destination
    	// tries the move and then clears the selection. Codes are 0..6 for columns, 7..9 for waste
    	// slots and 10..13 for foundations.
    	int i;
    	
    	if(nSel==-1){
    		if(nClick<7){
    			i=PPTotal[nClick]; 
    			if(i>0){
    				if(PP[nClick][i-1].bSee){
    					lTime=System.currentTimeMillis();
    	            	nSel=nClick;
    					rstSel.left=nSelx;
    	            	rstSel.top=nSely;
    				}else{
    					// Tapping a face-down top card turns it over instead of selecting it, and
    					// this is logged with source code 100.
    					AddUndo(100,nClick,1);
    					PP[nClick][i-1].bSee=true;    					
    				}	
    				invalidate();            			
    			}   			
    		}else if(nClick<10){
    			if(PPMid[nClick-7]!=-1){
    				lTime=System.currentTimeMillis();
	            	nSel=nClick;
					rstSel.left=nSelx;
	            	rstSel.top=nSely;
	            	
	            	invalidate();
	            }
    		}else if(nClick<14){
    			if(PPEnd[nClick-10]!=-1){
    				lTime=System.currentTimeMillis();
	            	nSel=nClick;    				
					rstSel.left=nSelx;
	            	rstSel.top=nSely;
	            	
	            	invalidate();
	            }
    		}
    	}else{
    		// Tapping the same spot again within 1200 ms sends the selected column or waste card
    		// to a foundation through AddEnd. A slower repeat tap only restarts the timer and
    		// keeps the selection.
    		if(nSel==nClick){    //选中后再按同一位置
	            long lTemp=System.currentTimeMillis();	            
	            int nTemp=(int)(lTemp-lTime);	            
	        	if(nTemp<1200){
	        		if(nSel<7){
	        			int nSrc=PP[nSel][PPTotal[nSel]-1].nValue;	    	        			
	        			nTemp=AddEnd(nSrc);	        			
	        			if(nTemp!=-1){
	        				PPTotal[nSel]--;
	        				AddUndo(nSel,nTemp,1);
	        				
	        				ChkPP();
	        			}
	        			nSel=-1;
		        		invalidate();
	        			return;
	        		}else if(nSel<10){
	        			int nSrc=PPMid[nSel-7];
	        			nTemp=AddEnd(nSrc);
	        			if(nTemp!=-1){
	        				DelMid(nSel);
	        				AddUndo(nSel,nTemp,1);
	        				
	        				ChkPP();			        				
	        			}
	        			nSel=-1;
		        		invalidate();
		        		return;
	        		}
	     		}
	          	lTime=lTemp;
	        }else if(nClick<7){   //***点到牌堆**********************************************
    			// Column to column: the moved run is the selected column's cards from index i up
    			// to its top, and all of them stay face up.
    			if(nSel<7){  //***牌堆->牌堆*******************************************************
	    			i=PPTotal[nClick];  	    			
		    		if(i<=0){	    			
		    			// For an empty target, searches down the face-up run for a card with
		    			// value%13==12 (the only kind allowed on an empty column) and moves it
		    			// along with the cards above it.
		    			i=PPTotal[nSel]-1;
		    			boolean bFind=false;
		    			
		    			while(i>-1){
		    				if(!PP[nSel][i].bSee)
		    					break;
		    				
		    				int nSrc=PP[nSel][i].nValue;
		    				if(nSrc%13==12){
		    					bFind=true;
		    					break;
		    				}   						    		    			
		    				i--;
		    			}
		    			if(bFind){
		    				// The count logged is PPTotal[nSel]-i, the number of cards moved, so
		    				// undo can take that many back.
		    				AddUndo(nSel,nClick,PPTotal[nSel]-i);
		    				
		    				int nSrc=PPTotal[nSel];
		    				PPTotal[nSel]=i;
		    				while(i<nSrc){
		    					PP[nClick][PPTotal[nClick]].nValue=PP[nSel][i].nValue;
		    					PP[nClick][PPTotal[nClick]].bSee=true;
		    					PPTotal[nClick]++;
		    					i++;
		    				}
		    				ChkPP();
		    			}	    			
		    		}else if(PP[nClick][i-1].bSee){
		    			int nDst=PP[nClick][i-1].nValue;		     					
		    			// A target with value%13==0 accepts nothing. Otherwise the mover must be
		    			// one rank lower and sit in the suit block 13 before or after the
		    			// target's. For example, target 20 gives nDst=19, so nK1=6 and nK2=32.
		    			if(nDst%13!=0){                    //目标牌不是A
		    				nDst--;
		    				int nK1=(nDst-13+52)%52;
		    				int nK2=(nDst+13)%52;		    					
		    				
			    			i=PPTotal[nSel]-1;
			    			boolean bFind=false;
			    			
			    			while(i>-1){
	    	    				if(!PP[nSel][i].bSee)
	    	    					break;
	    	    				
			    				if(PP[nSel][i].nValue==nK1||PP[nSel][i].nValue==nK2){
									bFind=true;
									break;
								}	   						    		    			
								i--;
							}   							
			    			if(bFind){
			    				AddUndo(nSel,nClick,PPTotal[nSel]-i);
			    				
			    				int nSrc=PPTotal[nSel];
			    				PPTotal[nSel]=i;
			    				while(i<nSrc){
			    					PP[nClick][PPTotal[nClick]].nValue=PP[nSel][i].nValue;
			    					PP[nClick][PPTotal[nClick]].bSee=true;
			    					PPTotal[nClick]++;
			    					i++;
			    				}
			    				ChkPP();
			    			}	
		    			}	
		    		}else{
		    			// If the target's top card is face down, this tap turns it over instead of
		    			// making a move.
		    			AddUndo(100,nClick,1);
		    			PP[nClick][i-1].bSee=true;
		    		}
		    	}else if(nSel<10){    //中间堆列移到牌堆**********************************
		    		int nSrc=PPMid[nSel-7];		    		
		    		int nTemp=PPTotal[nClick];
		    		if(nTemp>0){
		    			int nDst=PP[nClick][nTemp-1].nValue;
		    			if(nDst%13!=0 && PP[nClick][nTemp-1].bSee){     //目标牌已翻开且不是A
		    				nDst--;
		    				int nK1=(nDst-13+52)%52;
		    				int nK2=(nDst+13)%52;		    					
		    				if(nSrc==nK1 || nSrc==nK2){
		    					PP[nClick][nTemp].nValue=nSrc;
			    				PP[nClick][nTemp].bSee=true;
			    				PPTotal[nClick]++;
			    				DelMid(nSel);
			    				AddUndo(nSel,nClick,1);
			    				
			    				ChkPP();
		    				}	
		    			}		    			
		    		}else if(nSrc%13==12){
		    			PP[nClick][0].nValue=nSrc;
		    			PP[nClick][0].bSee=true;
		    			PPTotal[nClick]=1;
		    			DelMid(nSel);
		    			AddUndo(nSel,nClick,1);
		    			
		    			ChkPP();
		    		}			    			
		    	}else if(nSel<14){ //**最终区移到牌堆********************************************************
		    		int nSrc=PPEnd[nSel-10];		    		
		    		int nTemp=PPTotal[nClick];
		    		if(nTemp>0){
		    			int nDst=PP[nClick][nTemp-1].nValue;
		    			if(nDst%13!=0 && PP[nClick][nTemp-1].bSee){     //目标牌已翻开且不是A
		    				nDst--;
		    				int nK1=(nDst-13+52)%52;
		    				int nK2=(nDst+13)%52;		    					
		    				if(nSrc==nK1 || nSrc==nK2){
		    					PP[nClick][nTemp].nValue=nSrc;
			    				PP[nClick][nTemp].bSee=true;
			    				PPTotal[nClick]++;
			    				if(nSrc%13==0)
				    				PPEnd[nSel-10]=-1;
				    			else
				    				PPEnd[nSel-10]--;				    				    		    	
			    				AddUndo(nSel,nClick,1);
		    				}	
		    			}		    			
		    		}else if(nSrc%13==12){
		    			PP[nClick][0].nValue=nSrc;
		    			PP[nClick][0].bSee=true;
		    			PPTotal[nClick]=1;
		    			if(nSrc%13==0)
		    				PPEnd[nSel-10]=-1;
		    			else
		    				PPEnd[nSel-10]--;
		    			AddUndo(nSel,nClick,1);
		    		}
		    	}
	        	// The selection ends after every destination tap on a column, whether or not a
	        	// move happened.
	        	nSel=-1;
        		invalidate();
	    	}else if(nClick<10){    //移到中间堆列**********************************************************	    		
				nSel=nClick;	    					    		
				rstSel.left=nSelx;
            	rstSel.top=nSely;	            	
            	invalidate();
	    	}else if(nClick<14){    //移到最后的4叠**********************************************************
	    		int nSrc,nTemp;
	    		
	    		if(nSel<7){  //牌堆->最终		    			
	    			nSrc=PP[nSel][PPTotal[nSel]-1].nValue;	    	        			
	    			nTemp=AddEnd(nSrc);
	    			
	    			if(nTemp!=-1){
	    				PPTotal[nSel]--;
	    				AddUndo(nSel,nTemp,1);
	    				
	    				ChkPP();
	    			}
	    		}else if(nSel<10){  //中间堆列目的地为最终
	    			nSrc=PPMid[nSel-7];
	     			nTemp=AddEnd(nSrc);
	     			
	     			if(nTemp!=-1){
	     				DelMid(nSel);
	     				AddUndo(nSel,nTemp,1);
	    				
	     				ChkPP();
	     			}    			
	    		}
	    		nSel=-1;
        		invalidate();
	    	}
    	}
    	return;
    }
    
    /*************将牌放入最终区*******************************************/
    private int AddEnd(int nValue){    	
    	// Finds the foundation that needs exactly nValue next: either an empty pile i when nValue
    	// is i*13, or a pile whose top is nValue-1. It returns 10+i for that pile and -1 when none
    	// fits. Full piles (top%13==12) are skipped.
    	int nTemp,i;
    	
		for(i=0;i<4;i++){
			if(PPEnd[i]%13!=12){
    			if(PPEnd[i]==-1){
    				nTemp=i*13;
    			}else{
    				nTemp=PPEnd[i]+1;            			
    			}            		

    			if(nValue==nTemp){
    				PPEnd[i]=nValue;                     
    				return(10+i);
   				}
			}
		}
		return(-1);
    }
    
    /********加入进行列表************************************************/
    private void AddUndo(int nSrc,int nDst,int Cnt){
    	myUndo[nUndoH].nSrc=nSrc;
    	myUndo[nUndoH].nDst=nDst;
    	myUndo[nUndoH].nCnt=Cnt;
    	
    	nUndoH++;
    	nUndoH%=UNMAX;
    	if(nUndoCnt<UNMAX)
    		nUndoCnt++;
    	
    }
    
    /********取消一次移动*********************************************************/
    private void DelUndo(){
    	// Pops the latest undo entry, steps the ring head back with wrap-around, clears the
    	// selection, and reverses the move according to the entry's source code.
    	if(nUndoCnt<1)
    		return;
    	
		int nSrc,nDst,nCnt;
		int i,j,k;
    	
		nUndoH--;
		nUndoH+=UNMAX;
		nUndoH%=UNMAX;
		nUndoCnt--;

		nSel=-1;
		
		nSrc=myUndo[nUndoH].nSrc;
		nDst=myUndo[nUndoH].nDst;
		nCnt=myUndo[nUndoH].nCnt;
		
	    // Undoes a turn-over by turning the column's top card face down again.
	    if(nSrc==100){  //最上面的牌翻开
	    	PP[nDst][PPTotal[nDst]-1].bSee=false;
	    }else if(nSrc==200){ //如果是从剩余牌堆中移出牌,再回去
	    	// Undoes a stock recycle: every card becomes drawn again (PPLn=-1), and the waste
	    	// shows PPLeave[0], the last card drawn before the recycle, as the top card.
	    	if(nCnt==200){  //牌堆已重置
		    	PPLn=-1;
		        for(i=0;i<3;i++)
		    		PPMid[i]=-1;
		        nMidcnt=0;		            
		
	        	if(bP3){
	        		if(PPLTotal==1){
	        			PPMid[0]=PPLeave[0];
	        			nMidcnt=1;
	        		}else if(PPLTotal==2){
	        			PPMid[0]=PPLeave[1];
		    			PPMid[1]=PPLeave[0];
		    			nMidcnt=2;
	        		}else{
	        			PPMid[0]=PPLeave[2];
		    			PPMid[1]=PPLeave[1];
		    			PPMid[2]=PPLeave[0];
		    			nMidcnt=3;
	        		}	
	        	}else{
	    			PPMid[0]=PPLeave[0];
	    			nMidcnt=1;	        		
	        	}	
	    	}else{
	    		// Undoes a draw of nCnt cards. For example, with 24 cards, PPLn goes from 17 to
	    		// 20, k=24-20-1=3, and the waste shows PPLeave[23], [22] and [21], with [21] on
	    		// top.
	    		PPLn+=nCnt;
	            for(i=0;i<3;i++)
		    		PPMid[i]=-1;
	            nMidcnt=0;
	            
	            k=PPLTotal-PPLn-1;
	            if(k>0){
	            	if(bP3){
	            		if(k>2){
	            			PPMid[0]=PPLeave[PPLn+3];
	    	    			PPMid[1]=PPLeave[PPLn+2];
	    	    			PPMid[2]=PPLeave[PPLn+1];
	    	    			nMidcnt=3;
	            		}else if(k>1){
	            			PPMid[0]=PPLeave[PPLn+2];
	            			PPMid[1]=PPLeave[PPLn+1];
	    	    			nMidcnt=2;
	            		}else{
	            			PPMid[0]=PPLeave[PPLn+1];
	    	    			nMidcnt=1;		            			
	            		}	
	            	}else{
	    				PPMid[0]=PPLeave[PPLn+1];
	        			nMidcnt=1;	    	            		
	            	}	
	            }
	    	}
    	}else if(nSrc<7){    //加到相应的列中去,或是反过去,加入到终点叠**************************
    		// From a column: cards that went to a column are moved back face up, taken from the
    		// destination's top. A card that went to a foundation is the pile's top, so it is
    		// popped back onto the column.
    		k=PPTotal[nSrc];
    		
    		if(nDst<7){
	    		PPTotal[nDst]-=nCnt;
	    		
	    		i=PPTotal[nDst];
	    		j=0;
	    		while(j<nCnt){
					PP[nSrc][k].nValue=PP[nDst][i].nValue;
   					PP[nSrc][k].bSee=true;	    					
   					PPTotal[nSrc]++;	    					
   					k++;
   					i++;
   					j++;
	   			}
	   	    }else if(nDst<14){
	   	    	int nTemp=PPEnd[nDst-10];
	   	    	
	   	    	if(nTemp%13==0)
	   	    		PPEnd[nDst-10]=-1;
	   	    	else
	   	    		PPEnd[nDst-10]--;	    	
	   	    	
	   	    	PP[nSrc][k].nValue=nTemp;
				PP[nSrc][k].bSee=true;
				PPTotal[nSrc]++;
	   	    }
    	}else if(nSrc<10){  //加到中间堆列
    		// From the waste: the card is taken back from its destination and reinserted as the
    		// newest drawn card by AddMid.
    		int nTemp=0;
    			
    		if(nDst<7){
    			nTemp=PP[nDst][PPTotal[nDst]-1].nValue;
	        	
    			PPTotal[nDst]--;
    		}else if(nDst<14){
    			nTemp=PPEnd[nDst-10];	        	    	
	   	    	if(nTemp%13==0)
	   	    		PPEnd[nDst-10]=-1;
	   	    	else
	   	    		PPEnd[nDst-10]--;	   	    		        	    		
    		}
    		AddMid(nTemp);
    	}else if(nSrc<14){  //加回终点叠,只有列中才会从终点叠移入		    		
    		// From a foundation: only moves to a column are logged with this source, so the
    		// column's top card goes back on top of the pile.
    		if(nDst<7){    			
    			int nTemp=PP[nDst][PPTotal[nDst]-1].nValue;
            	
            	PPTotal[nDst]--;
            	PPEnd[nSrc-10]=nTemp;		    			
    		}
    	}	
    }
    
    /**
     * Puts a card back into the waste by inserting it at PPLn+1 as the most recently drawn card,
     * shifting later drawn cards up by one. It then refreshes PPMid so the card shows on top, with
     * up to three cards in three-card mode.
     */
    private void AddMid(int nValue){
        int i=PPLTotal; 
        while(i>PPLn+1){
        	PPLeave[i]=PPLeave[i-1];
        	i--;
        }
    	PPLeave[PPLn+1]=nValue;
    	PPLTotal++;
    	
		if(bP3){
    	    if(nMidcnt==0){
    	    	PPMid[0]=PPLeave[PPLn+1];
    	    	nMidcnt=1;
    	    }else if(nMidcnt==1){
    	    	PPMid[0]=PPLeave[PPLn+2];
    	    	PPMid[1]=PPLeave[PPLn+1];
    	    	nMidcnt=2;
    	    }else if(nMidcnt==2){
    	    	PPMid[0]=PPLeave[PPLn+3];
    	    	PPMid[1]=PPLeave[PPLn+2];
    	    	PPMid[2]=PPLeave[PPLn+1];
    	    	nMidcnt=3;
    	    }else if(nMidcnt==3){
    	    	PPMid[0]=PPLeave[PPLn+3];
    	    	PPMid[1]=PPLeave[PPLn+2];
    	    	PPMid[2]=PPLeave[PPLn+1];
    	    	nMidcnt=3;
    	    }	    	    
		}else{
			PPMid[0]=PPLeave[PPLn+1];
			nMidcnt=1;			
		}
    }
    
    /**
     * Removes the top waste card, PPLeave[PPLn+1], by shifting later entries down, and clears its
     * PPMid slot. When no waste card is left visible but drawn cards remain, the next up to three
     * drawn cards are shown again.
     */
    private void DelMid(int nNum){
    	int i=PPLn+1;
    	while(i<PPLTotal-1){
    		PPLeave[i]=PPLeave[i+1];
    		i++;
    	}	
		PPLTotal--;
		nMidcnt--;
		PPMid[nNum-7]=-1;
		
		// PPLn==PPLTotal-1 means no drawn cards remain, so the waste stays empty.
		if(nMidcnt<=0 && PPLn!=PPLTotal-1){
			int nCnt=PPLTotal-PPLn-1;
						
			if(bP3){
				if(nCnt==1){
					PPMid[0]=PPLeave[PPLn+1];	    			
	    			nMidcnt=1;
				}else if(nCnt==2){
					PPMid[0]=PPLeave[PPLn+2];
	    			PPMid[1]=PPLeave[PPLn+1];	    			
	    			nMidcnt=2;	        		
				}else{
					PPMid[0]=PPLeave[PPLn+3];
	    			PPMid[1]=PPLeave[PPLn+2];
	    			PPMid[2]=PPLeave[PPLn+1];	    			
	    			nMidcnt=3;
				}
			}else{
				PPMid[0]=PPLeave[PPLn+1];	    			
    			nMidcnt=1;			
			}	    		    			
		}
    }	

	/**
	 * Only the first call records the size, builds the bitmaps and deals a game; later size
	 * changes are ignored, because LoadPic scales its rectangles in place.
	 */
	@Override 
    public void onSizeChanged(int w, int h, int oldw, int oldh) 
    {
    	super.onSizeChanged(w, h, oldw, oldh);

        if(bLoad){
        	m_nScreenWidth = w; 
        	m_nScreenHeight= h;

        	LoadPic();

        	bLoad=false;
        	NewGame();
        	
        	return;
        }
    }
	
    /**
     * One column slot: nValue is a card 0..51 (or -1 when unused), and bSee tells whether it is
     * face up.
     */
    private class ppData{
   		int nValue;
    	boolean bSee;
    }
 
    /**
     * Columns 0..6, each filled from index 0 up to PPTotal[i]-1 with the last card on top.
     */
    private ppData[][] PP;
}
