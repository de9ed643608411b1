package ZalraVik.tests;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Drives the workbench from the test thread: the actions open modal dialogs, so they are started
 * asynchronously on the UI thread and their shells are then found and used from here.
 */
public class UI {

	/** The key under which SWT on GTK gives the native message box now open. */
	static final String MODAL = "org.eclipse.swt.internal.gtk.getModalDialog";

	/**
	 * Runs c on the UI thread, also while a native dialog runs its own loop: there a request can
	 * come just after the loop last looked for one, so it is nudged until it has run.
	 */
	public static <T> T call(Callable<T> c) {
		if (Display.getCurrent() != null)
			try {
				return c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		CompletableFuture<T> f = new CompletableFuture<>();
		Display.getDefault().asyncExec(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		while (true) {
			try {
				return f.get(200, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				Display.getDefault().asyncExec(() -> {});
			} catch (Exception e) {
				throw new RuntimeException(e.getCause());
			}
		}
	}

	/** Answers the native message box (GTK's, not an SWT shell) with OK; its message, or null when none came. */
	public static String answerMessage() {
		MessageBox box = (MessageBox) waitFor(() -> Display.getDefault().getData(MODAL), 20000);
		if (box == null)
			return null;
		String message = call(() -> {
			Field handle = MessageBox.class.getDeclaredField("handle");
			handle.setAccessible(true);
			OS.g_signal_emit_by_name(handle.getLong(box), "response\0".getBytes(), GTK.GTK_RESPONSE_OK);
			return box.getMessage();
		});
		waitFor(() -> Display.getDefault().getData(MODAL) == null, 20000);
		return message;
	}

	public static void run(Runnable r) {
		call(() -> { r.run(); return null; });
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** A fresh project with the given files (name, content pairs). */
	public static IProject project(String name, String... files) throws Exception {
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (p.exists())
			p.delete(true, true, null);
		p.create(null);
		p.open(null);
		for (int i = 0; i < files.length; i += 2)
			p.getFile(files[i]).create(new java.io.ByteArrayInputStream(files[i + 1].getBytes()), true, null);
		return p;
	}

	/**
	 * Selects the resources in the Navigator view, where the actions read their selection; waits
	 * until the view, which learns of new resources asynchronously, shows them selected.
	 */
	public static void select(IResource... r) {
		waitFor(() -> {
			ISetSelectionTarget nav = (ISetSelectionTarget) page().showView("org.eclipse.ui.views.ResourceNavigator");
			nav.selectReveal(new StructuredSelection(r));
			return ((StructuredSelection) ((org.eclipse.ui.IViewPart) nav).getSite().getSelectionProvider().getSelection()).size() == r.length;
		}, 10000);
	}

	/** Starts a workbench action without waiting for the dialog it opens. */
	public static void start(Runnable action) {
		Display.getDefault().asyncExec(action);
	}

	/** Waits for a shell whose title contains the text. */
	public static Shell shell(String title) {
		return waitFor(() -> {
			for (Shell s : Display.getDefault().getShells())
				if (s.isVisible() && s.getText().contains(title))
					return s;
			return null;
		}, 20000);
	}

	public static <T> T waitFor(Callable<T> c, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			T t = call(c);
			if ((t != null && !Boolean.FALSE.equals(t)) || System.currentTimeMillis() > end)
				return t;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return t;
			}
		}
	}

	/** The controls of the given class under the composite, in tab order. */
	public static <T extends Control> java.util.List<T> find(Composite c, Class<T> type) {
		java.util.List<T> out = new java.util.ArrayList<>();
		for (Control child : c.getChildren()) {
			if (type.isInstance(child))
				out.add(type.cast(child));
			if (child instanceof Composite)
				out.addAll(find((Composite) child, type));
		}
		return out;
	}

	/** Presses the button with the given label in the shell. */
	public static void press(Shell s, String label) {
		run(() -> {
			for (Button b : find(s, Button.class))
				if (b.getText().replace("&", "").equals(label)) {
					if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
						b.setSelection(!b.getSelection());
					b.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
					return;
				}
			throw new AssertionError("no button " + label);
		});
	}

	public static String read(IFile f) throws Exception {
		f.refreshLocal(IResource.DEPTH_ZERO, null);
		return new String(java.nio.file.Files.readAllBytes(f.getLocation().toFile().toPath()));
	}
}
