/*
 * Holds firmware update data (mode, version string, force flag, date and description), set once in
 * the constructor and returned unchanged by the FWUpdateInfo getters.
 */
package jp.co.evvorix.toto.tvf.data;

import jp.co.evvorix.toto.tvf.api.FWUpdateInfo;
import jp.co.evvorix.toto.tvf.api.FWUpdateMode;

public class FWUpdateInfoImpl implements FWUpdateInfo {
    private FWUpdateMode mode_;
    private boolean isForceUpdate_;
    private String latestFWVersion_;
    private String description_;
    private String date_;

    /**
     * The argument order is mode, version, isForceUpdate, date, description, which is not the
     * field order. The version is kept in latestFWVersion_, which getVersion returns, and the date
     * stays an unparsed string.
     */
    public FWUpdateInfoImpl(FWUpdateMode mode, String version, boolean isForceUpdate, String date, String description) {
        mode_ = mode;
        latestFWVersion_ = version;
        isForceUpdate_ = isForceUpdate;
        date_ = date;
        description_ = description;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.FWUpdateInfo#isForceUpdate()
     */
    @Override
    public boolean isForceUpdate() {
        return isForceUpdate_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.FWUpdateInfo#getVersion()
     */
    @Override
    public String getVersion() {
        return latestFWVersion_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.FWUpdateInfo#getMode()
     */
    @Override
    public FWUpdateMode getMode() {
        return mode_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.FWUpdateInfo#getDate()
     */
    @Override
    public String getDate() {
        return date_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.FWUpdateInfo#getDescription()
     */
    @Override
    public String getDescription() {
        return description_;
    }
}
