package welroren.secsignersigg;

import static org.junit.jupiter.api.Assertions.*;
import static welroren.secsignersigg.UiTestWindows.*;

import java.awt.Dialog;
import java.awt.Window;
import java.util.List;
import java.util.Vector;
import java.util.function.Function;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import welroren.http.TCPHostPort;

class UiDialogsTest
{
    private final SwingDialogFactory factory = new SwingDialogFactory();

    @AfterEach
    void close() throws Exception
    {
        closeAll();
    }

    /** Opens the dialog the factory makes for a shown frame and returns it once it shows. */
    private Window open(Function<JFrame, JDialog> make) throws Exception
    {
        JDialog dialog = get(() -> {
            JFrame frame = new JFrame("owner");
            frame.setVisible(true);
            return make.apply(frame);
        });
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        return window(w -> w == dialog);
    }

    @Test
    void eachFactoryMethodOpensItsDialog() throws Exception
    {
        Window message = open(f -> factory.createDialog(f, "text"));
        assertEquals("SecSigner", ((Dialog) message).getTitle());
        assertTrue(((Dialog) message).isModal());
        assertTrue(texts(message).contains("text"));
        click(message, "OK");
        await(() -> !message.isDisplayable());

        Window confirm = open(f -> factory.createConfirmDialog(f, "Sure?"));
        assertTrue(texts(confirm).contains("Cancel"));
        assertEquals("SecSigner", ((Dialog) confirm).getTitle());

        Window pin = open(f -> factory.createPinDialog(f, new PinSpec(), 4, 8, "PIN", true, false, false));
        assertEquals(2, all((JDialog) pin, JPasswordField.class).size(), "PIN and its repetition");

        Window server = open(f -> factory.createServerDialog(f, new TCPHostPort("127.0.0.1", 8443), null));
        assertTrue(server instanceof ServerSelectDialog);

        Window progress = open(f -> factory.createProgressDialog(f, "Work", 2, 5, "step 2"));
        JProgressBar bar = all((JDialog) progress, JProgressBar.class).get(0);
        assertEquals(2, bar.getValue());
        assertEquals(5, bar.getMaximum());
        assertTrue(texts(progress).contains("step 2"));
        Window progressFromZero = open(f -> factory.createProgressDialog(f, "Work", 3, "start"));
        assertEquals(0, all((JDialog) progressFromZero, JProgressBar.class).get(0).getValue());
    }

    @Test
    void confirmDialogTellsTheCallbacksTheChoice() throws Exception
    {
        List<Boolean> choices = new Vector<>();
        factory.setCallbacks((dialog, ok) -> choices.add(ok));
        click(open(f -> factory.createConfirmDialog(f, "Sure?")), "Cancel");
        await(() -> choices.size() == 1);
        click(open(f -> factory.createConfirmDialog(f, "Sure?")), "OK");
        await(() -> choices.size() == 2);
        assertEquals(List.of(false, true), choices);
    }

    @Test
    void pinDialogForHiddenOwnerDisposesTheFrameMadeForIt() throws Exception
    {
        JFrame hidden = get(() -> new JFrame());
        PinDialog pin = get(() -> factory.createPinDialog(hidden, null, null, null, "PIN", false, false, false));
        assertNotSame(hidden, pin.getOwner());
        SwingUtilities.invokeLater(() -> pin.setVisible(true));
        window(w -> w == pin);
        click(pin, "Cancel");
        await(() -> !pin.getOwner().isDisplayable());
    }
}
