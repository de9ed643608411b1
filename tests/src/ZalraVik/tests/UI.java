package ZalraVik.tests;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Drives the workbench from the test thread: the actions open modal dialogs, so they are started
 * asynchronously on the UI thread and their shells are then found and used from here.
 */
public class UI {

	public static <T> T call(Callable<T> c) {
		AtomicReference<T> r = new AtomicReference<>();
		AtomicReference<Throwable> e = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				r.set(c.call());
			} catch (Throwable t) {
				e.set(t);
			}
		});
		if (e.get() != null)
			throw new RuntimeException(e.get());
		return r.get();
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
