/*
 * Fragment page that shows one topic's cover image and description, passed in through its
 * arguments.
 */
package com.calmevel.zilihj.model;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.responseentity.Topic;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;

public class ModelTopicFragment extends BaseFragment {
    @Override
    public void onViewInit() {
       View container = findViewById(R.id.container);
        ViewGroup.LayoutParams containerLp = container.getLayoutParams();
        // The container is made narrower than the screen by Utils.dip2px(60), applied before any
        // content is set.
        containerLp.width = Utils.getScreenWidth()- Utils.dip2px(60);
        container.setLayoutParams(containerLp);

       // Without arguments, or without a "topic" entry, the image and text stay as the layout
       // defines them.
       if (getArguments()!=null){

           Topic topic = (Topic) getArguments().getSerializable("topic");

           if (topic!=null){
               LogUtil.e("topic-topic_topic===="+topic.coverUrl);
               ImageUtils.loadImg(topic.coverUrl, (ImageView) findViewById(R.id.image_view));
               ((TextView)findViewById(R.id.text_view)).setText(topic.desc);
           }
       }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_model_topic;
    }
}
