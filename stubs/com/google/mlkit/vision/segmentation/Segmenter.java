// Stand-in for com.google.mlkit.vision.segmentation.Segmenter (ML Kit selfie segmentation, not
// served). There is no model here: the person is taken to be the ellipse that fills the middle of
// the picture (60% of its width, 90% of its height), confidence 1 inside and 0 outside.
package com.google.mlkit.vision.segmentation;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Segmenter implements Closeable {
    public Task<SegmentationMask> process(InputImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        float rx = width * 0.3f;
        float ry = height * 0.45f;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float dx = (x + 0.5f - width / 2f) / rx;
                float dy = (y + 0.5f - height / 2f) / ry;
                buffer.putFloat(dx * dx + dy * dy <= 1f ? 1f : 0f);
            }
        }
        buffer.rewind();
        return Tasks.forResult(new SegmentationMask(buffer, width, height));
    }

    @Override
    public void close() {
    }
}
