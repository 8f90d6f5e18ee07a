/*
 * The child JVM ScreenshotDirectory starts to copy a saved screenshot to the system clipboard:
 * main reads the image file named by its one argument and puts the image on the clipboard, then
 * keeps running while it owns the clipboard, because on X11 the contents live in the owning
 * process. It exits once another program takes the clipboard over (the parent also ends it when a
 * newer copy is queued or the ownership time runs out). It uses the JDK only.
 */
package neutron.adapter.common.events;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

public final class ScreenshotClipboardHelper {
    private ScreenshotClipboardHelper() {
    }

    public static void main(String[] args) throws Exception {
        Image image = ImageIO.read(new File(args[0]));
        if (image == null) System.exit(1);
        var lost = new CountDownLatch(1);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Selection(image),
                (clipboard, contents) -> lost.countDown());
        lost.await();
        System.exit(0);
    }

    /** The image as clipboard contents, in the one image flavour. */
    private record Selection(Image image) implements Transferable {
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] {DataFlavor.imageFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return DataFlavor.imageFlavor.equals(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
            return image;
        }
    }
}
