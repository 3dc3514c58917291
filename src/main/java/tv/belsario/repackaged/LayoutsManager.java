/*
 * Base layout factory that holds a layouts config and a settings listener. createLayout returns
 * null here, so a subclass must override it to produce cards.
 */
package tv.belsario.repackaged;

import tv.belsario.api.LayoutsConfig;

public class LayoutsManager
{
    protected LayoutsConfig layoutsConfig;

    /**
     * The private no-argument constructor means instances can only be created with a config.
     */
    private LayoutsManager()
    {
    }

    /**
     * Create from layouts config
     */
    public LayoutsManager(LayoutsConfig layoutsConfig)
    {
        this.layoutsConfig = layoutsConfig;
    }

    protected LayoutSettings listener;

    public void setListener(LayoutSettings listener)
    {
        this.listener = listener;
    }

    public Card createLayout(String layoutName)
    {
        return null;
    }
}
