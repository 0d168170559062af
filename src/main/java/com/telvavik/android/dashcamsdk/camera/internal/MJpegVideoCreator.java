/*
 * Records frames into an MP4 file whose video track holds one JPEG image per frame. prepare builds
 * an encoding HandlerThread and an RGBA ImageReader; the caller renders into the reader's surface.
 * start runs the thread and delivers image callbacks on its looper, so the muxer and frame state
 * are used only on that thread. Each frame is compressed at once but written only when the next
 * image arrives, because its duration is the gap to that image. stop posts a task that finishes
 * the muxer and closes the file, then joins the thread and closes the reader; elapsed seconds
 * cross threads through an AtomicInteger.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.imaging.formats.jpeg.exif.ExifRewriter;

import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;

import org.jcodec.containers.mp4.MP4Packet;
import org.jcodec.containers.mp4.Brand;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;

import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;

import org.jcodec.containers.mp4.muxer.MP4Muxer;

import org.jcodec.common.Format;

import app.welrenix.Logger2;

/**
 * A {@link VideoRecorder} that writes video in MJPEG format.
 */
class MJpegVideoCreator implements VideoRecorder {

    /**
     * Used both for the ImageReader buffers and for the frame size in the MP4 track metadata.
     */
    private final Size size;
    /**
     * JPEG quality passed straight to Bitmap.compress, which expects 0 to 100.
     */
    private final int quality;

    private ImageReader reader;
    private MJpegEncodingThread encodingThread;
    private boolean started;

    MJpegVideoCreator(Size size, int quality) {
        this.size = size;
        this.quality = quality;
    }

    /**
     * Must run before getSurface and start. A fresh thread is made for each recording, because a
     * HandlerThread cannot be started twice. The reader holds at most 5 images, and its RGBA_8888
     * layout is copied byte for byte into an ARGB_8888 bitmap.
     */
    @Override
    public void prepare(FileDescriptor fd, boolean audioEnabled) {

        encodingThread = new MJpegEncodingThread(fd, quality, size);
        encodingThread.setOutputFormat(null);

        reader = ImageReader.newInstance(size.getWidth(), size.getHeight(),
                PixelFormat.RGBA_8888,
                5);
    }

    /**
     * Valid only between prepare and stop, since stop closes the reader and sets it to null.
     */
    @Override
    public Surface getSurface() {
        return reader.getSurface();
    }

    @Override
    public int getElapsedSeconds() {
        return encodingThread.getElapsedSeconds();
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public void release() {
        // noop
    }

    @Override
    public boolean start() {

        Logger2.debug("JCodecVideoCreator", "start()");

        started = true;

        // The thread has to be started first: getLooper returns null for a thread that is not
        // alive, and waits for the looper while the thread is starting.
        encodingThread.start();
        reader.setOnImageAvailableListener(encodingThread, new Handler(encodingThread.getLooper()));

        return true;
    }

    @Override
    public void stop() {

        Logger2.debug("JCodecVideoCreator", "stop()");

        // Posted to the thread's looper, so it runs after onLooperPrepared; before start nothing
        // is posted.
        encodingThread.shutdown();

        try {
            Logger2.debug("JCodecVideoCreator", "Waiting for EncoderThread to finish...");

            // Returns once the looper has quit. quitSafely still lets the shutdown task that was
            // posted before it run, so the file is finished before the reader is closed.
            encodingThread.join();

            Logger2.debug("JCodecVideoCreator", "EncoderThread finished");

        } catch (InterruptedException e) { }

        encodingThread = null;

        reader.close();
        reader = null;

        started = false;
    }

    /**
     * Runs every muxer operation on its own looper: setup in onLooperPrepared, one call per image
     * in onImageAvailable, and teardown in the posted shutdown task.
     */
    private static class MJpegEncodingThread extends HandlerThread implements ImageReader.OnImageAvailableListener {

        private final ExifRewriter exifRewriter = new ExifRewriter();

        private final FileDescriptor descriptor;
        private final int jpegQuality;
        private final Size size;

        private Handler handler;

        /**
         * Image timestamps are in nanoseconds; -1 means no image has been seen since the last
         * shutdown.
         */
        private long firstTimestamp = -1;
        private long lastTimestamp = -1;

        /**
         * JPEG bytes of the newest image, held back until the next image gives its duration.
         */
        private ExposedByteArrayStream currentFrame;
        private long frameIndex;

        private SeekableByteChannel sink;
        private MuxerTrack track;

        private MP4Muxer muxer;

        /**
         * Written on the encoding thread and read from the caller's thread through
         * getElapsedSeconds.
         */
        private final AtomicInteger elapsedSeconds = new AtomicInteger();
        /**
         * Reused across frames and reallocated only when the image size changes.
         */
        private Bitmap frameBitmap;

        MJpegEncodingThread(FileDescriptor descriptor, int jpegQuality, Size size) {
            super("MJpegEncodingThread");
            this.descriptor = descriptor;
            this.jpegQuality = jpegQuality;
            this.size = size;
        }

        /**
         * Encodes the bitmap into a growable in-memory buffer; writeFrame wraps that buffer
         * without copying it again.
         */
        private ExposedByteArrayStream compressToJpeg(long timestamp, Bitmap bitmap) {

            ExposedByteArrayStream out = new ExposedByteArrayStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, out);
            return out;
        }

        /**
         * Converts nanoseconds to milliseconds against a timescale of 1000. Example: first
         * 1,000,000,000, current 1,500,000,000, next 1,533,000,000 gives a timestamp of 500 and a
         * duration of 33. Every JPEG frame is marked as a key frame.
         */
        private void writeFrame(long currentTimestamp, long nextTimestamp, ExposedByteArrayStream frame) throws IOException {

            long timestampMs = (currentTimestamp - firstTimestamp) / 1000000;
            long durationMs = (nextTimestamp - currentTimestamp) / 1000000;

            track.addFrame(MP4Packet.createMP4Packet(
                    ByteBuffer.wrap(frame.getBuffer(), 0, frame.size()),
                    timestampMs,
                    1000,
                    durationMs,
                    frameIndex,
                    Packet.FrameType.KEY,
                    null, 0, timestampMs, 0));
            frameIndex++;
        }

        int getElapsedSeconds() {
            return elapsedSeconds.get();
        }

        void setOutputFormat(Format format) {
        }

        /**
         * getLooper is null before start, so in that case no shutdown task is posted and only the
         * quit request remains.
         */
        void shutdown() {
            Looper looper = getLooper();
            if (looper != null) {
                new Handler(looper).post(this::doShutdown2);
            }
            quitSafely();
        }

        @Override
        public void onImageAvailable(ImageReader reader) {

            // acquireLatestImage drops any older queued images, so under load some frames are
            // skipped instead of queued.
            Image image = reader.acquireLatestImage();

            if (image == null) {
                Logger2.info("MJpegEncodingThread", "onImageAvailable(), image is null");
                return;
            }

            long imageTimestamp = image.getTimestamp();
            long nowNs = System.nanoTime();

            if (firstTimestamp < 0) {
                firstTimestamp = imageTimestamp;
            }

            // The frame held from the previous image is written now, with its duration running up
            // to this image's timestamp.
            if (currentFrame != null) {

                try {
                    writeFrame(lastTimestamp, imageTimestamp, currentFrame);
                } catch (IOException e) {
                    Logger2.error("MJpegEncodingThread", "Failed to write frame", e);
                }

                // Example: an image 2,500,000,000 ns after the first one gives 2 seconds, since
                // integer division truncates.
                int seconds = (int) ((imageTimestamp - firstTimestamp) / 1000000000);
                elapsedSeconds.set(seconds);
            }

            int width = image.getWidth();
            int height = image.getHeight();
            Image.Plane plane = image.getPlanes()[0];

            if (frameBitmap == null || frameBitmap.getWidth() != width || frameBitmap.getHeight() != height) {
                frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }

            frameBitmap.copyPixelsFromBuffer(plane.getBuffer());

            // The pixels are already in the bitmap, so closing here frees the reader slot before
            // the slower JPEG compression.
            image.close();

            currentFrame = compressToJpeg(nowNs, frameBitmap);
            lastTimestamp = imageTimestamp;
        }

        /**
         * Runs on the new thread before any posted message or image callback, so the muxer and
         * track exist by the time frames arrive. If the muxer cannot be created, the sink is
         * closed and the looper quits.
         */
        @Override
        protected void onLooperPrepared() {

            Logger2.debug("MJpegEncodingThread", "onLooperPrepared()");

            handler = new Handler(getLooper());

            sink = new FileChannelSink(descriptor);

            try {
                muxer = new MP4Muxer(sink, Brand.MP4.getFileTypeBox());

            } catch (IOException e) {

                Logger2.error("MJpegEncodingThread", "Failed to initialize muxer", e);
                NIOUtils.closeQuietly(sink);

                quit();
                return;
            }

            // Declares the track as JPEG in RGB at the configured size; the frames themselves
            // carry the real image size.
            VideoCodecMeta videoFormat = VideoCodecMeta.createSimpleVideoCodecMeta(new org.jcodec.common.model.Size(size.getWidth(), size.getHeight()), ColorSpace.RGB);

            track = muxer.addVideoTrack(Codec.JPEG, videoFormat);

            Logger2.debug("MJpegEncodingThread", "onLooperPrepared() finished");
        }

        /**
         * Finalizes the MP4 container and closes the file. It then resets the counters,
         * timestamps, held frame and elapsed seconds to their starting values.
         */
        private void doShutdown2() {

            Logger2.debug("MJpegEncodingThread", "doShutdown()");

            try {
                muxer.finish();

            } catch (IOException e) {

                Logger2.error("MJpegEncodingThread", "Failed to finish muxer", e);
            }
            finally {

                muxer = null;
            }

            NIOUtils.closeQuietly(sink);

            frameIndex = 0;
            firstTimestamp = -1;
            lastTimestamp = -1;
            currentFrame = null;
            elapsedSeconds.set(0);
        }
    }

    /**
     * Adapts a FileChannel opened on the output descriptor to jcodec's SeekableByteChannel. The
     * muxer needs position and size because it writes through this channel.
     */
    private static class FileChannelSink implements SeekableByteChannel {

        private final FileChannel channel;

        FileChannelSink(FileDescriptor outputFile) {
            channel = new FileOutputStream(outputFile).getChannel();
        }

        @Override
        public SeekableByteChannel setPosition(long position) throws IOException {

            channel.position(position);
            return this;
        }

        @Override
        public long size() throws IOException {

            return channel.size();
        }

        @Override
        public SeekableByteChannel truncate(long size) throws IOException {

            channel.truncate(size);
            return this;
        }

        @Override
        public long position() throws IOException {

            return channel.position();
        }

        @Override
        public void close() throws IOException {

            channel.close();
        }

        @Override
        public boolean isOpen() {

            return channel.isOpen();
        }

        @Override
        public int read(ByteBuffer dst) throws IOException {

            return channel.read(dst);
        }

        @Override
        public int write(ByteBuffer src) throws IOException {

            return channel.write(src);
        }
    }
}
