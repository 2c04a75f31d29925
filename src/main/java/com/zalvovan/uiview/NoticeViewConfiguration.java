package com.zalvovan.uiview;

/**
 * How the Notice dialog is shown. Built with {@link Builder}; passed to
 * Notice.setViewConfiguration.
 */
public class NoticeViewConfiguration
{
    private final boolean useRotation;

    private NoticeViewConfiguration(Builder builder)
    {
        this.useRotation = builder.useRotation;
    }

    /**
     * True when the activity follows the sensor while the notice is open. False keeps the
     * orientation the activity had when the session was created.
     */
    public boolean isUseRotation()
    {
        return useRotation;
    }

    @Override
    public String toString()
    {
        return "NoticeViewConfiguration{useRotation=" + useRotation + "}";
    }

    public static class Builder
    {
        private boolean useRotation = false;

        /**
         * Off by default.
         */
        public Builder setUseRotation(boolean useRotation)
        {
            this.useRotation = useRotation;
            return this;
        }

        public NoticeViewConfiguration build()
        {
            return new NoticeViewConfiguration(this);
        }
    }
}
