/*
 * Refreshes a layout and brings its card templates up to date before the layout itself is updated.
 * processDependencies creates or loads each card template listed in the descriptor and saves it.
 * Shell templates are refreshed in parallel on the background executor. A latch blocks until every
 * template is accounted for, and any failure recorded by a worker is rethrown, which stops the
 * layout update in the base class.
 */
package com.adobe.symposium2017.operation.refresh;

import com.adobe.symposium2017.model.CardTemplate;
import com.adobe.symposium2017.model.Layout;
import com.adobe.symposium2017.model.factory.EntityFactory;
import com.adobe.symposium2017.model.vo.CardTemplateDescriptor;
import com.adobe.symposium2017.model.vo.EntityDescriptor;
import com.adobe.symposium2017.model.vo.LayoutDescriptor;
import com.adobe.symposium2017.model.vo.LinkDescriptor;
import com.adobe.symposium2017.operation.OperationState;
import com.adobe.symposium2017.operation.exceptions.OperationException;
import com.adobe.symposium2017.utils.concurrent.BackgroundExecutor;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * This is the refresh operation for all layouts.
 */
public class LayoutRefreshOperation extends EntityRefreshOperation {
	@Inject BackgroundExecutor _executor;
	@Inject EntityFactory _entityFactory;

	private final Layout _layout;
	/**
	 * Written by worker runnables and read after latch.await. If several children fail, only the
	 * last write is kept.
	 */
	private Exception _exception;

	/**
	 * Creates a new {@link LayoutRefreshOperation}
	 * @param layout The layout to update
	 */
	public LayoutRefreshOperation(Layout layout) {
		super(layout);
		_layout = layout;
	}

    @Override
    protected void processDependencies(EntityDescriptor newDesc) throws Throwable {
		LayoutDescriptor desc = (LayoutDescriptor) newDesc;
		LinkDescriptor link = desc.links.get("cardTemplates");
		if (link != null) {
			List<CardTemplateDescriptor> cardTemplateDescriptors = (List<CardTemplateDescriptor>) link.otherData.get("cardTemplates");
			// One count per listed template. For example, with three templates of which one is a
			// shell, two counts drop at once and the worker drops the third. An empty list gives a
			// count of zero, so await returns at once.
			CountDownLatch latch = new CountDownLatch(cardTemplateDescriptors.size());
			for (CardTemplateDescriptor cardTemplateDescriptor: cardTemplateDescriptors) {
				CardTemplate template = _entityFactory.getOrCreateCardTemplate(cardTemplateDescriptor);
				template.persist();
				if (template.isShell())
					_executor.execute(refreshCardTemplate(template, latch));
				else latch.countDown();
			}
			latch.await();
			if (_exception != null) throw _exception;
		}
	}

	/**
	 * Refreshes one shell template and waits for it. Any state other than COMPLETED, an interrupt
	 * or a start failure is recorded, and the finally block always counts down so the layout
	 * thread never waits forever.
	 */
	private Runnable refreshCardTemplate(final CardTemplate template, final CountDownLatch latch) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					EntityRefreshOperation op = template.refresh(); // Not doing progress for children
					op.waitForCompletion();
					if (!op.getState().equals(OperationState.COMPLETED))
						_exception = new Exception("Failed to refresh CardTemplate");

				} catch (InterruptedException e) {
					_exception = new Exception("CardTemplate update was interrupted", e);

				} catch (OperationException e) {
					_exception = new Exception("CardTemplate update didn't start correctly", e);

				} finally {
					latch.countDown();
				}

			}
		};
	}

	@Override
	public String getThreadDescription() {
		return _layout.toString();
	}

}
