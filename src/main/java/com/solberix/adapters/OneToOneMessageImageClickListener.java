/*
 * Previews a one-to-one image message in ImagePreviewActivity, using the adapter's context. The
 * message's message field is passed as the INTENT_IMAGE_MESSAGE extra. Any exception during the
 * launch is printed and ignored.
 */
package com.solberix.adapters;

import android.content.Intent;
import android.view.View;

import com.solberix.activities.ImagePreviewActivity;
import com.solberix.models.OneOnOneMessage;

class OneToOneMessageImageClickListener implements View.OnClickListener
{
    final OneToOneMessageAdapter adapter;
    final OneOnOneMessage message;

    OneToOneMessageImageClickListener(OneToOneMessageAdapter adapter, OneOnOneMessage message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override public void onClick(View view)
    {
        try {
            Intent intent = new Intent(adapter.context, ImagePreviewActivity.class);
            intent.putExtra("INTENT_IMAGE_MESSAGE", message.message);
            adapter.context.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
