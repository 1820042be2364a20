/*
 * Lays a three-page tutorial over the screen: a half-transparent black layer, a dialog image and a
 * next button. Releasing the button swaps the dialog image and, on the last page, the button
 * image, using the page counter. The view removes itself from its parent once the final page is
 * acknowledged.
 */
package jp.welnotec.situationalarm;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import tools.BaseView;
import tools.CanvasSprite;
import tools.CanvasSpriteType;

public class MovieTutorialView extends BaseView {
    CanvasSprite dialog_sprite;
    CanvasSprite button_sprite;
    /**
     * Current tutorial page, from 0 to 2; reset in init and advanced only by TouchedUp.
     */
    int page=0;

    CanvasSprite coin_text;
    public MovieTutorialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MovieTutorialView(Context context, AttributeSet attributeSet) {
        super(context,attributeSet);
    }

    public MovieTutorialView(Context context) {
        super(context);
    }
    public void init(Activity act){
        SetActivity(act);

        //ここにサイズなどのパラメーターを記入、Drawしたものはリストに追加します
        //Listに沿って重ね合わせ順が決まりますので注意
        page=0;

        // Full 640x1136 layer at 50% alpha, added first so it sits beneath the dialog and button
        // and dims the screen behind them.
        CanvasSprite black=Sprite(R.drawable.blackcolor,0,0,640,1136);
        black.SetAlpha(0.5f);
         sprites.add(black);

        dialog_sprite=Sprite(R.drawable.tutorial0,20,200);
        sprites.add(dialog_sprite);
        button_sprite=Sprite(R.drawable.movie_tutorial_next,20,778);
        button_sprite.intractive=true;
        // Tag 999 is how TouchedUp recognises the next/close button.
        button_sprite.tag_index=999;
        button_sprite.SetType(CanvasSpriteType.Button);
        sprites.add(button_sprite);



        //最後に追加などの処理を反映するためにかならずinvalidate メソッドを実行しよう
        invalidate();

    }

    @Override
    protected void TouchedUp(CanvasSprite sprite) {
        if(sprite.tag_index==999){
            // page 0->1 shows tutorial1, 1->2 shows tutorial2 and the close image, and the press
            // at page 2 removes the view.
            if(page>=2) {
                ((ViewGroup) getParent()).removeView(this);
            }
            else{
            // The counter is advanced before the image is chosen, so the first release (page 0 to
            // 1) shows tutorial1.
            page++;
            if(page==1){
                dialog_sprite.SetImage(R.drawable.tutorial1);
            }else if(page==2){
                dialog_sprite.SetImage(R.drawable.tutorial2);
                button_sprite.SetImage(R.drawable.get_close);
            }
            }
        }
    }
}
