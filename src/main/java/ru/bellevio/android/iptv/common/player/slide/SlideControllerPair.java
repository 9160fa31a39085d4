/*
 * Coordinates a channel slide controller and a category slide controller that both move the same
 * root view. Opening channels and then categories therefore shifts the root view twice. The
 * constructor restores each controller from its own nested Bundle and sets the root view's
 * starting offset so closed panels are off screen. openPanel opens channels before categories, and
 * the close methods close categories before channels. closeOpenPanelAnimated also chains a channel
 * close after the category close through a temporary onClose callback.
 */
package ru.bellevio.android.iptv.common.player.slide;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

/** Каналы и категории. */
public class SlideControllerPair {

    private static final String OPEN1_KEY = SlideControllerPair.class.getSimpleName() + "_open1";
    private static final String OPEN2_KEY = SlideControllerPair.class.getSimpleName() + "_open2";

    private final SlideController categoryPanel;
    private final SlideController channelPanel;

    /**
     * @param rootView       родитель, с которым нужно взаимодействовать, когда панели закрываются/открываются.
     * @param windowDimenId1 ширина первого диалога.
     * @param unselectedChannelPanelVisiblePartId  ширина части списка каналов, которая видна после
     *                       закрытия списка категорий.
     * @param savedInstanceState При необходимости обновить текущие значения положения панелей.
     */
    public SlideControllerPair(final View rootView,
                               final int width,
                               final int unselectedChannelPanelVisiblePartId,
                               final int windowDimenId1,
                               final int windowDimenId2,
                               final int animationDuration,
                               @Nullable final Bundle savedInstanceState, final boolean categoryIsOpened) {

        // The channel controller slides by windowDimenId1 and the category controller by
        // windowDimenId2; a missing nested bundle starts that controller closed.
        channelPanel = SlideController.create(rootView,
                windowDimenId1,
                animationDuration,
                savedInstanceState == null ? null : savedInstanceState.getBundle(OPEN1_KEY),
                "channel");

        categoryPanel = SlideController.create(rootView,
                windowDimenId2,
                animationDuration,
                savedInstanceState == null ? null : savedInstanceState.getBundle(OPEN2_KEY),
                "category");

        // При восстановлении сдвигаем только на ширину закрытых панелей.
        int amountShift = savedInstanceState != null ?
                (!categoryPanel.isOpened() ? windowDimenId2 : 0) + (!channelPanel.isOpened() ? windowDimenId1 : 0) :
                windowDimenId2 + windowDimenId1;

        final boolean rtlLayout = ActionBarUtils.isRtlLayout();
        // Скрытие панелей в стартовом состоянии.
        rootView.setTranslationX(!categoryIsOpened ?
                (rtlLayout ? width - unselectedChannelPanelVisiblePartId + amountShift : -amountShift) : 0);
    }

    /** Закрывает открытую панель. */
    public boolean closeOpenPanel() {
        SlideController controller;
        // Categories are checked first because they open on top of channels, so the panel opened
        // last closes first.
        if (categoryPanel.isOpenOrOpening()) {
            controller = categoryPanel;
        } else if (channelPanel.isOpenOrOpening()) {
            controller = channelPanel;
        } else {
            return false;
        }
        // A panel still opening is chosen here, but close refuses mid-animation, so the call then
        // returns false.
        return controller.close();
    }

    /**
     * Закрывает открытую панель; при закрытии категорий закрывает и панель каналов.
     */
    public void closeOpenPanelAnimated() {
        SlideController controller;
        if (categoryPanel.isOpenOrOpening()) {
            // The action wraps the category panel's current onClose, which setOnClose returns, and
            // puts it back after it runs once.
            final ClosePanelAction onClose = new ClosePanelAction();
            onClose.setOnClosed(categoryPanel.setOnClose(onClose));
            controller = categoryPanel;
        } else if (channelPanel.isOpenOrOpening()) {
            controller = channelPanel;
        } else {
            return;
        }
        controller.close();
    }

    public SlideController getChannelPanel() {
        return channelPanel;
    }

    public SlideController getCategoryPanel() {
        return categoryPanel;
    }

    public void saveState(final Bundle savedInstanceState) {
        // Each controller writes the same key, so each gets its own nested Bundle stored under a
        // separate key.
        final Bundle b1 = new Bundle();
        channelPanel.saveState(b1);
        savedInstanceState.putBundle(OPEN1_KEY, b1);
        final Bundle b2 = new Bundle();
        categoryPanel.saveState(b2);
        savedInstanceState.putBundle(OPEN2_KEY, b2);
    }

    /** Открывает панель. */
    public boolean openPanel() {
        // Both panels are already open or opening, so there is nothing left to open.
        if (categoryPanel.isOpenOrOpening()) {
            return false;
        }

        // Example: with both panels closed, the first call opens channels and a second call opens
        // categories, even if channels are still opening.
        final SlideController panelToOpen = channelPanel.isOpenOrOpening() ?
                categoryPanel : channelPanel;

        return panelToOpen.open();
    }

    /**
     * При закрытии категорий закрывает и панель каналов.
     */
    private class ClosePanelAction implements Runnable {

        /**
         * Starts as the shared no-op until closeOpenPanelAnimated stores the category panel's
         * previous onClose here.
         */
        private Runnable onClosed = SlideController.EMPTY_ACTION;

        public void setOnClosed(final Runnable onClosed) {
            this.onClosed = onClosed;
        }

        @Override
        public void run() {
            // Runs from the category slide's end, after its state is already closed; closing
            // channels then starts a second slide on the same root view.
            if (channelPanel.isOpenOrOpening()) {
                channelPanel.close();
            }
            onClosed.run();
            // Восстановим прежний слушатель панели категорий.
            categoryPanel.setOnClose(onClosed);
        }
    }
}
