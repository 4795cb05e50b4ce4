package welroren.secsignersigg;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Finds and drives the windows of the UI tests, as a person would, on the event thread. */
final class UiTestWindows
{
    /** Polls until the supplier gives a non-null, non-false value (20 s at most). */
    static <T> T await(Supplier<T> supplier) throws Exception
    {
        for (int i = 0; i < 400; i++)
        {
            T[] value = onEdt(supplier);
            if (null != value[0] && !Boolean.FALSE.equals(value[0]))
                return value[0];
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] onEdt(Supplier<T> supplier) throws Exception
    {
        Object[] value = new Object[1];
        SwingUtilities.invokeAndWait(() -> value[0] = supplier.get());
        return (T[]) value;
    }

    static <T> T get(Supplier<T> supplier) throws Exception
    {
        return onEdt(supplier)[0];
    }

    /** The showing window that matches, waited for. */
    static Window window(Predicate<Window> match) throws Exception
    {
        return await(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && match.test(w))
                    return w;
            return null;
        });
    }

    static <T extends Component> List<T> all(Container c, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents())
        {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    static String texts(Container c)
    {
        StringBuilder sb = new StringBuilder();
        for (Component child : all(c, Component.class))
            if (child instanceof JTextComponent)
                sb.append(((JTextComponent) child).getText()).append('\n');
            else if (child instanceof JLabel)
                sb.append(((JLabel) child).getText()).append('\n');
            else if (child instanceof AbstractButton)
                sb.append(((AbstractButton) child).getText()).append('\n');
        return sb.toString();
    }

    /** Clicks the showing button with this text later on the event thread (a modal dialog may follow). */
    static void click(Container c, String text) throws Exception
    {
        AbstractButton button = await(() -> all(c, AbstractButton.class).stream()
            .filter(b -> text.equals(b.getText()) && b.isShowing()).findFirst().orElse(null));
        SwingUtilities.invokeLater(button::doClick);
    }

    static void dispose(Window w) throws Exception
    {
        SwingUtilities.invokeAndWait(w::dispose);
    }

    static void closeAll() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }
}
