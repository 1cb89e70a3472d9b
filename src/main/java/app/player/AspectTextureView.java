/*
 * Sizes a TextureView for video playback. setVideoSize reduces the decoded size to a display size
 * using the sample aspect ratio and stores it. onMeasure then fits the video, covers the box with
 * it, or forces a fixed ratio, as chosen by aspectMode and cropToFill. Both methods write into the
 * shared sizes array and hand it to sizeListener when one is set.
 */
package app.player;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

public class AspectTextureView extends TextureView {

    /**
     * Holds the display size after the sample-aspect correction in setVideoSize, which can differ
     * from the decoded size; zero in either field selects the 16:9 fallbacks in onMeasure.
     */
    public int videoWidth;
    public int videoHeight;
    /**
     * Sample aspect ratio as passed in; zero in either part skips the correction.
     */
    public int sarWidth;
    public int sarHeight;
    /**
     * 1 follows the video ratio, 2 forces 16:9 unless cropping, 3 covers the box, 4 and 5 use 16:9
     * and 4:3 shapes; any other value takes the MeasureSpec-aware fit in the default branch.
     */
    public int aspectMode;
    /**
     * Slots 0-1 hold the last measured size, 2-3 the default size from the specs and 4-5 the video
     * display size; the same array goes to the listener each time, so later writes change what a
     * listener kept.
     */
    public int[] sizes =new int[6];
    /**
     * Read by modes 1, 2, 4 and 5; when true, those modes keep or grow a dimension to fill the box
     * rather than shrinking one to fit inside it.
     */
    public boolean cropToFill;
    /**
     * When false, onMeasure reports 0x0 and skips the listener; set it through setMeasureEnabled
     * so that a new layout pass runs.
     */
    public boolean measureEnabled=true;

    public SizeListener sizeListener;

    public void setVideoSize(int width, int height, int sarWidth, int sarHeight) {
        this.videoWidth = width;
        this.videoHeight = height;
        this.sarWidth = sarWidth;
        this.sarHeight = sarHeight;

        // The correction runs only when all four values are nonzero; otherwise the raw size is
        // stored unchanged.
        if (videoWidth != 0
            && videoHeight != 0
            && this.sarWidth != 0
            && this.sarHeight != 0) {
            float aspectRatio = videoWidth * this.sarWidth/(float) (this.sarHeight*videoHeight);
            float aspectRatio1 = videoWidth / (float) videoHeight;
            // A SAR that leaves the ratio within 0.001 of the raw ratio counts as square pixels
            // and changes nothing.
            if (!(Math.abs(aspectRatio1-aspectRatio)<0.001)) {
                // The side that would grow is left alone and the other is shrunk, so neither
                // dimension grows; e.g. 1440x1080 with SAR 4:3 has ratio 1.78 > 1.33, so the else
                // branch gives height 1440*3240/5760 = 810, i.e. 1440x810.
                if (videoWidth/(float) videoHeight > aspectRatio) {

                    videoWidth = videoHeight * (videoWidth * sarWidth) / (sarHeight * videoHeight);
                } else {

                    videoHeight = videoWidth * (sarHeight * videoHeight) / (videoWidth * sarWidth);
                }


            }
        }
        // Only slots 4-5 are refreshed here; slots 0-3 keep their values from the last measure
        // pass.
        sizes[4]=videoWidth;
        sizes[5]=videoHeight;
        if(sizeListener!=null){
            sizeListener.onSizeChanged(sizes);
        }
    }

    public AspectTextureView(Context context) {
        super(context);
    }
    public void setMeasureEnabled(boolean measureEnabled) {
        this.measureEnabled = measureEnabled;
        requestLayout();
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(!measureEnabled){
            setMeasuredDimension(0,0);
            return;
        }
        int swap;
        // The exact comparison means only 90 and 270 swap the specs; any other angle, including
        // -90, keeps them as they are.
        if(getRotation()==90f||getRotation()==270f){
            // 旋转90度或270度时，宽度和高度互换
            swap=widthMeasureSpec+heightMeasureSpec;
            // Sum-and-subtract swap: height takes the old width spec, then width becomes sum minus
            // old width, which is the old height; int wrap-around in the sum does not change the
            // result.
            heightMeasureSpec=swap-heightMeasureSpec;
            widthMeasureSpec=swap-heightMeasureSpec;
        }
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY and the video size only for
        // UNSPECIFIED, so newWidth and newHeight start as the available box.
        int defaultWidth = getDefaultSize(this.videoWidth, widthMeasureSpec);
        int defaultHeight = getDefaultSize(this.videoHeight, heightMeasureSpec);
        int newWidth=defaultWidth,newHeight=defaultHeight;
        sizes[2]=defaultWidth;
        sizes[3]=defaultHeight;
        sizes[4]=this.videoWidth;
        sizes[5]=this.videoHeight;

        // Portrait when the video is taller than it is wide; a square or missing video counts as
        // landscape.
        boolean longs = sizes[5] > sizes[4]; // 判断竖屏还是横屏
        switch (aspectMode){
            case 1://按视频比例
                if(videoWidth !=0 && videoHeight !=0){
                    if(!longs){//横屏
                        // For a video no wider than 16:9 plus 0.02, fit mode first sets height to
                        // 9/16 of the width, then width follows the video ratio; e.g. a 1920x1080
                        // box with a 1440x1080 video gives 1080 high and 1440 wide.
                        if((double) videoWidth/ videoHeight-0.02<(double) 16/9){
                            if(!cropToFill){
                                newHeight = newWidth*9/16;
                            }
                            newWidth = newHeight* videoWidth / videoHeight;
                        }else if(cropToFill){
                            newHeight = newWidth* videoHeight / videoWidth;
                        }else{
                            newHeight = newWidth*videoHeight/videoWidth;
                            newWidth = newHeight* videoWidth / videoHeight;
                        }
                    }else{//竖屏
                        // At least about 9:16 wide: crop keeps the width and grows the height,
                        // while fit keeps the height and narrows the width; narrower videos are
                        // sized from the height.
                        if((double) videoWidth/ videoHeight +0.02>(double) 9/16){
                            if(cropToFill){
                                newHeight = newWidth* videoHeight / videoWidth;
                            }else{
                                newWidth=newHeight*videoWidth/videoHeight;
                            }
                        }else if(cropToFill){
                            newWidth = newHeight*videoWidth/videoHeight;
                            newHeight = newWidth* videoHeight / videoWidth;
                        }else{
                            newWidth = newHeight* videoWidth / videoHeight;
                        }
                    }
                }else{//没有视频时，宽高比为16/9
                    // The fallback fits a 16:9 box inside the available size by capping whichever
                    // side is too long.
                    int maxHeight = newWidth*9/16;
                    if(newHeight>maxHeight){
                        newHeight = maxHeight;
                    }else{
                        newWidth = newHeight*16/9;
                    }
                }
                break;
            case 2:
                if(!cropToFill){
                    //不铺满时恒设置为16:9
                    newHeight = newWidth* 9 / 16;
                }
                break;
            case 3://全填充
                if(videoWidth!=0&&videoHeight!=0){
                    // Cross-multiplied ratio test: a video wider than the box grows width to match
                    // the full height, otherwise height grows to match the full width, so the
                    // result covers the box; e.g. a 1000x1000 box with 1920x1080 video gives width
                    // 1777.
                    if(videoWidth * newHeight > newWidth * videoHeight){
                        newWidth = videoWidth * newHeight / videoHeight;
                    }else{
                        newHeight = newWidth * videoHeight / videoWidth;
                    }
                }else{//没有视频时，宽高比为16/9
                    int maxHeight = newWidth*9/16;
                    if(newHeight>maxHeight){
                        newHeight = maxHeight;
                    }else{
                        newWidth = newHeight*16/9;
                    }
                }
                break;
            case 4://16:9
                if(videoWidth !=0 && videoHeight !=0){
                    if(!cropToFill){ //fit模式
                        // Fit mode takes height from width at 16:9, then width from that height at
                        // 9:16 for portrait or 16:9 for landscape; e.g. width 1080 gives height
                        // 607 and portrait width 341.
                        newHeight = newWidth*9/16;
                        if(longs){
                            newWidth = newHeight*9/16;
                        }else{
                            newWidth = newHeight*16/9;
                        }
                    }else{//crop模式
                        if(longs){
                            newHeight = newWidth*16/9;
                        }else{
                            newWidth = newHeight*16/9;
                        }
                    }
                }else{//没有视频时，宽高比为16/9
                    int maxHeight = newWidth*9/16;
                    if(newHeight>maxHeight){
                        newHeight = maxHeight;
                    }else{
                        newWidth = newHeight*16/9;
                    }
                }
                break;
            case 5://4:3
                if(videoWidth !=0 && videoHeight !=0){
                    if(!cropToFill){ //fit模式
                        // Height still starts as 9/16 of the width; only the width then takes the
                        // 3:4 or 4:3 ratio.
                        newHeight = newWidth*9/16;
                        if(longs){
                            newWidth = newHeight*3/4;
                        }else{
                            newWidth = newHeight*4/3;
                        }
                    }else{//crop模式
                        if(longs){
                            newHeight = newWidth*4/3;
                        }else{
                            newWidth = newHeight*4/3;
                        }
                    }
                }else{//没有视频时，宽高比为16/9
                    int maxHeight = newWidth*9/16;
                    if(newHeight>maxHeight){
                        newHeight = maxHeight;
                    }else{
                        newWidth = newHeight*16/9;
                    }
                }
                break;
            default://默认
                if(videoWidth > 0 && videoHeight > 0){
                    int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
                    int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                    int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
                    newHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                    // Both exact: shrink whichever side is too long for the video ratio; e.g. a
                    // 1080x1920 box with 1920x1080 video fails the first test (3686400 < 1166400
                    // is false), so height becomes 1080*1080/1920 = 607 and width 1080.
                    if(widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY){
                        if(videoWidth * newHeight < widthSize * videoHeight){
                            newWidth = videoWidth * newHeight / videoHeight;
                        }else{
                            if(videoWidth * newHeight > widthSize * videoHeight){
                                newHeight = widthSize * videoHeight / videoWidth;
                            }
                            newWidth = widthSize;
                        }
                    }else if(widthMode == View.MeasureSpec.EXACTLY){
                        int scaledHeight = videoHeight * widthSize / videoWidth;
                        newWidth = widthSize;
                        if(heightMode != View.MeasureSpec.AT_MOST || scaledHeight <= newHeight){
                            newHeight = scaledHeight;
                        }
                    }else if(heightMode == View.MeasureSpec.EXACTLY){
                        newWidth = videoWidth * newHeight / videoHeight;
                        if(widthMode == View.MeasureSpec.AT_MOST && newWidth > widthSize){
                            newWidth = widthSize;
                        }
                    }else{
                        // Neither exact: start from the video's own size and shrink width in
                        // proportion when the AT_MOST height is smaller, leaving height at that
                        // limit; then shrink both sides to fit an AT_MOST width.
                        newWidth = videoWidth;
                        if(heightMode == View.MeasureSpec.AT_MOST && videoHeight > newHeight){
                            newWidth = newWidth * newHeight / videoHeight;
                        }else{
                            newHeight = videoHeight;
                        }
                        if(widthMode == View.MeasureSpec.AT_MOST && newWidth > widthSize){
                            newHeight = videoHeight * widthSize / videoWidth;
                            newWidth = widthSize;
                        }
                    }
                }else{//没有视频时，宽高比为16/9
                    newHeight = newWidth*9/16;
                }
                break;
        }
        // The listener runs on every measure call that reaches here, including repeated passes
        // within one layout.
        setMeasuredDimension(newWidth, newHeight);
        sizes[0]=newWidth;
        sizes[1]=newHeight;
        if (sizeListener!=null) {
            sizeListener.onSizeChanged(sizes);
        }
    }
}
