/*
 * Base for query-language consoles shown in an IDE tool window: it builds a language console view
 * and a runner layout UI, then places that UI as content in a tool window that is created on first
 * use. showConsole must have run before showMe or the result handlers can find anything to select.
 * showMe activates the window and selects the console's content, and returns a callback that the
 * tabular and output handlers chain on to bounce, select and refocus the editor. executeQueries
 * checks parameters, copies filled values into the console's own script model and hands each
 * non-empty statement to the subclass. The console is the disposer of its content, which
 * getActiveConsoles relies on to find open consoles.
 */
package com.intellij.persistence.run;

import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.console.LanguageConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.ide.impl.TypeSafeDataProviderAdapter;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.TypeSafeDataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.persistence.run.ui.ParametersPanel;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManager;
import com.intellij.ui.content.ContentManagerAdapter;
import com.intellij.ui.content.ContentManagerEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * T is the data accessor type, kept as given and returned by getEngine; subclasses supply the tool
 * window id, icon, result handler, script model and the actual query execution.
 */
public abstract class AbstractQueryLanguageConsole<T extends TabularDataAccessor> implements TypeSafeDataProvider, Disposable {
    protected static Logger LOG = Logger.getInstance(AbstractQueryLanguageConsole.class.getName());
    @NonNls
    public static final String ID_PARAMETERS = "Parameters";
    /**
     * Content id that forceSelect looks up in the layout UI to find the input area it selects.
     */
    @NonNls
    public static final String ID_CONSOLE = "Input";
    private final Project myProject;
    private final String myTitle;
    private final T myEngine;
    private final RunnerLayoutUi myUi;
    /**
     * Stays null until the first showConsole call; that call creates the content, and later calls
     * reuse it.
     */
    private Content myContent;
    private final ConsoleView myConsoleView;


    public AbstractQueryLanguageConsole(final Project project, final String title, final Language language, final T engine) {
        myProject = project;
        myTitle = title;
        myEngine = engine;
        // getLanguageConsole casts this view back to LanguageConsoleViewImpl, so it must stay that
        // type.
        myConsoleView = new LanguageConsoleViewImpl(myProject, myTitle, language);
        // The title is used as the runner id, session name and title of the layout UI, and this
        // console is its parent disposable.
        myUi = RunnerLayoutUi.Factory.getInstance(getProject()).create(myTitle, myTitle, myTitle, this);
        // Registered under the project, so the console is disposed no later than the project.
        Disposer.register(project, this);
    }

    public T getEngine() {
        return myEngine;
    }

    @Nullable
    protected JComponent getEditorComponent() {
        // Gives the handlers the editor to refocus once results or output have been shown.
        return getLanguageConsole().getCurrentEditor().getContentComponent();
    }

    public LanguageConsoleImpl getLanguageConsole() {
        return ((LanguageConsoleViewImpl) myConsoleView).getConsole();
    }

    public RunnerLayoutUi getUi() {
        return myUi;
    }

    public Content getContent() {
        return myContent;
    }

    public abstract TableTabularDataHandler getTabularDataHandler();

    public abstract String getToolWindowId();

    public abstract Icon getToolWindowIcon();

    protected abstract void buildConsoleUi();

    public DefaultValuesExtractor getValuesExtractor() {
        // The cast needs the handler's values extractor to be a DefaultValuesExtractor, or a
        // ClassCastException is thrown.
        return (DefaultValuesExtractor) getTabularDataHandler().getValuesExtractor();
    }

    public Project getProject() {
        return myProject;
    }

    public String getTitle() {
        return myTitle;
    }

    public ConsoleView getConsoleView() {
        return myConsoleView;
    }

    /**
     * The layout UI was created with this console as its parent disposable, so Disposer releases
     * it along with the console.
     */
    public void dispose() {

    }

    /**
     * For example, "a.b.Main" becomes the resource "/a/b/Main.class"; PathManager resolves the jar
     * or directory holding it via engineClass, and that root is returned as an absolute path.
     */
    public static String getConsoleJarPath(@NotNull final Class<?> engineClass, @NotNull final String mainClassName) {
        final String resourceRoot = PathManager.getResourceRoot(engineClass, "/" + mainClassName.replace('.', '/') + ".class");
		return new File(resourceRoot).getAbsoluteFile().getAbsolutePath();
    }

    /**
     * Result handler that, after the last row of a result arrives, brings the console forward and
     * returns focus to the input editor.
     */
    protected class MyTabularDataHandler extends TableTabularDataHandler {
        public MyTabularDataHandler(final TabularDataHandler.ValuesExtractor valuesExtractor, final TabularDataAccessor dataLoader) {
            super(valuesExtractor, dataLoader);
        }

        public void afterLastRowAdded(final int total) {
            super.afterLastRowAdded(total);
            // Captured before showMe, so focus returns to the editor that was current when the
            // rows were added.
            final JComponent editorComponent = getEditorComponent();
            showMe().doWhenDone(new Runnable() {
                public void run() {
                    final Content content = getContent();
                    // The content is null if showConsole never ran, and invalid once it has been
                    // removed; in either case nothing is selected.
                    if (content != null && content.isValid()) {
                        getUi().setBouncing(content, true);
                        getUi().selectAndFocus(content, true, true).doWhenProcessed(new Runnable() {
                            public void run() {
                                selectEditor(editorComponent);
                            }
                        });
						// Runs straight after selection is requested, without waiting for focus to
						// settle.
						doAfterCommandResultDisplayed();
                    }
                }
            });
        }

        public RunnerLayoutUi getUi() {
            return AbstractQueryLanguageConsole.this.getUi();
        }

		/**
		 * Result tables go where the console's getResultPlaceInGrid says, the bottom of the grid
		 * unless a subclass overrides it.
		 */
		@Override
		protected PlaceInGrid getPlaceInGrid() {
			return AbstractQueryLanguageConsole.this.getResultPlaceInGrid();
		}
	}

	protected PlaceInGrid getResultPlaceInGrid() {
		return PlaceInGrid.bottom;
	}

	protected void doAfterCommandResultDisplayed() {
	}

	/**
	 * Selects the layout content that contains the editor, then focuses the editor; if no content
	 * contains it, the editor area is activated and focus is requested directly.
	 */
	protected void selectEditor(final JComponent editorComponent) {
		if (getUi().isDisposed() || editorComponent == null) return;
		for (Content content : getUi().getContentManager().getContents()) {
			if (SwingUtilities.isDescendingFrom(editorComponent, content.getComponent())) {
				getUi().selectAndFocus(content, true, true).doWhenDone(new Runnable() {
					public void run() {
						IdeFocusManager.getInstance(getProject()).requestFocus(editorComponent, true);
					}
				});
				return;
			}
		}
		ToolWindowManager.getInstance(myProject).activateEditorComponent();
		IdeFocusManager.getInstance(getProject()).requestFocus(editorComponent, true);
	}

	public ActionCallback showMe() {
        // A disposed UI has nothing to show, so the callback is rejected at once and done-handlers
        // never run.
        if (getUi().isDisposed()) return new ActionCallback.Rejected();
        final ToolWindowManager manager = ToolWindowManager.getInstance(myProject);
        final ToolWindow toolWindow = manager.getToolWindow(getToolWindowId());

        final ActionCallback callback = new ActionCallback();
        final Runnable selectMyContent = new Runnable() {
            public void run() {
				if (getUi().isDisposed()) {
					callback.setRejected();
					return;
				}
                ContentManager contentManager = toolWindow == null ? null : toolWindow.getContentManager();
                // Content is found by the layout UI's component, the same component showConsole
                // passed to createContent.
                final Content content = contentManager == null ? null : contentManager.getContent(getUi().getComponent());
                if (content != null) {
                    contentManager.setSelectedContentCB(content, true, true).doWhenProcessed(new Runnable() {
                        public void run() {
                            callback.setDone();
                        }
                    });
                } else {
                    // The callback still completes when there is no window or this console's
                    // content is not in it, so callers go on.
                    callback.setDone();
                }
            }
        };

        // An inactive but available window runs the selection only after activation; otherwise it
        // runs at once, on the calling thread.
        if (toolWindow != null && toolWindow.isAvailable() && !toolWindow.isActive()) {
            toolWindow.activate(selectMyContent);
        } else {
            selectMyContent.run();
        }

        return callback;
    }

    /**
     * Returns an empty list off the event dispatch thread or when the window is not registered;
     * otherwise every content whose disposer is a console, cast unchecked to T, so callers must
     * ask for a type that matches.
     */
    public static <T extends AbstractQueryLanguageConsole> List<T> getActiveConsoles(final Project project, final String toolwindowId) {
        if (!ApplicationManager.getApplication().isDispatchThread()) {
            return Collections.emptyList();
        }
        final ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow(toolwindowId);
        if (window == null) return Collections.emptyList();
        final ArrayList<T> result = new ArrayList<T>();
        for (Content content : window.getContentManager().getContents()) {
            final Disposable disposer = content.getDisposer();
            if (disposer instanceof AbstractQueryLanguageConsole) {
                result.add((T) disposer);
            }
        }
        return result;
    }


    public void showConsole(final boolean focused) {
        ToolWindow window = ToolWindowManager.getInstance(getProject()).getToolWindow(getToolWindowId());
        if (window == null) {
            // First use registers the window at the bottom, with the project as its disposable.
            window = ToolWindowManager.getInstance(getProject()).registerToolWindow(getToolWindowId(), true, ToolWindowAnchor.BOTTOM, getProject(), true);
            window.setIcon(getToolWindowIcon());
            final ToolWindow w = window;
            w.getContentManager().addContentManagerListener(new ContentManagerAdapter() {
                public void contentRemoved(final ContentManagerEvent event) {
                    // Hides the window when its last content is removed; showConsole makes it
                    // available again for a new console.
                    if (w.getContentManager().getContentCount() == 0) {
                        w.setAvailable(false, null);
                    }
                }
            });
        }
        ContentManager contentManager;
        if (myContent == null) {
            window.setAvailable(true, null);
            // The subclass builds its layout before the UI component is wrapped as content.
            buildConsoleUi();
            contentManager = window.getContentManager();
            myContent = ContentFactory.SERVICE.getInstance().createContent(getUi().getComponent(), getTitle(), true);
			// Making the console the content's disposer is what lets getActiveConsoles map content
			// back to consoles.
			myContent.setDisposer(this);
			contentManager.addContent(myContent);

            // Lets the content manager answer data requests through this console's data provider.
            contentManager.addDataProvider(new TypeSafeDataProviderAdapter(this));
        } else {
            contentManager = myContent.getManager();
        }
        window.activate(new Runnable() {
            public void run() {
                // focused controls both requesting focus and forcing it when the content is
                // selected.
                contentManager.setSelectedContent(myContent, focused, focused);
            }
        });
    }


    /**
     * Console output handler whose forceSelect brings the input area to the front and scrolls to
     * the end, merging bursts of calls into one.
     */
    public class MyOutputHandler extends OutputHandler.ConsoleOutputEx {
        private final AtomicBoolean forceSelectPending = new AtomicBoolean(false);

        public void forceSelect() {
            // Repeated calls are merged: while a select is pending, later calls return at once.
            // The flag is cleared after the editor has been refocused, or when nothing is selected.
            if (!forceSelectPending.compareAndSet(false, true)) return;
            // Deferred to the event dispatch thread, since the UI calls that follow must run
            // there.
            ApplicationManager.getApplication().invokeLater(new Runnable() {
                public void run() {
                    final JComponent editorComponent = getEditorComponent();

                    showMe().doWhenRejected(new Runnable() {
                        public void run() {
                            // Rejected only when the UI is disposed; clearing the flag here lets
                            // later calls try again.
                            forceSelectPending.set(false);
                        }
                    }).doWhenDone(new Runnable() {
                        public void run() {
                            Content output = getUi().findContent(ID_CONSOLE);
                            if (output == null) {
                                forceSelectPending.set(false);
                                return;
                            }
                            getUi().setBouncing(output, true);
                            // If the input content is not already selected, the editor is
                            // refocused only after selection; otherwise at once.
                            if (!output.isSelected()) {
                                getUi().selectAndFocus(output, true, true).doWhenProcessed(new Runnable() {
                                    public void run() {
                                        selectEditor(editorComponent);
                                        forceSelectPending.set(false);
                                    }
                                });
                            } else {
                                selectEditor(editorComponent);
                                forceSelectPending.set(false);
                            }
                            // Scrolls right away, without waiting for the selection callbacks.
                            scrollToEnd();
                        }
                    });
                }
            });
        }

        @NotNull
        public TabularDataHandler getTabularDataHandler() {
			// The wrapper lets output arriving on other threads reach the table handler.
			return AbstractQueryLanguageConsole.this.getTabularDataHandler().getEDTSafeWrapper();
        }

        @NotNull
        protected ConsoleView getConsoleView() {
            return myConsoleView;
        }
    }

    /**
     * Returns false, running nothing, if the user does not supply missing parameter values;
     * otherwise each statement is run in order. For example, three statements where the second is
     * empty call executeQueryInner twice.
     */
    public boolean executeQueries(final ScriptModel model) {
		if (!ParametersPanel.ensureAllParametersAreSet(getProject(), model, "Please Provide Missing Values...")) return false;
		saveAssignedParameters(model);

		final int len = model.getStatementsCount();
		for (int i = 0; i < len; i++) {
            final String query = model.getStatementText(i, true);
            if (!StringUtil.isEmpty(query)) {
                executeQueryInner(query);
            }
		}
		return true;
	}

	/**
	 * Copies values from model into the console's own script model, but only for statements whose
	 * raw text and ordered parameter names match, and only into slots that are empty. For example,
	 * statement 0 with names [id], an empty id in the script model and a value in model gets that
	 * value copied.
	 */
	private void saveAssignedParameters(ScriptModel model) {
		ScriptModel scriptModel = getScriptModel();
		// Same model, or one delegating to it, already holds the values.
		if (model == scriptModel) return;
		if (model instanceof DelegatingScriptModel && ((DelegatingScriptModel) model).getDelegate() == scriptModel) return;
		// Differing statement counts mean the models cannot be matched index by index.
		if (model.getStatementsCount() != scriptModel.getStatementsCount()) return;

		final int len = model.getStatementsCount();
		for (int i = 0; i < len; i++) {
			if (!Comparing.equal(model.getStatementText(i, false), scriptModel.getStatementText(i, false))) continue;
			final String[] parameterNames = model.getParameterNames(i);
			if (!Arrays.asList(parameterNames).equals(Arrays.asList(scriptModel.getParameterNames(i)))) continue;
			for (String name : parameterNames) {
				if (StringUtil.isEmpty(scriptModel.getParameterValue(i, name))) {
					scriptModel.setParameterValue(i, name, model.getParameterValue(i, name));
				}
			}
		}
	}

	/**
	 * Called once per non-empty statement, in order.
	 */
	protected abstract void executeQueryInner(String query);

    protected abstract ScriptModel getScriptModel();
}
