/*
 * Implements the DLNA RenderingControl service for a media renderer. It answers control actions
 * for presets, master volume and mute, and two vendor transforms (zoom and volume) that arrive as
 * XML. actionControlReceived checks InstanceID, then dispatches by action name to the action
 * methods. Those methods read or drive the player returned by getPlayController and copy
 * successful changes into state variables. After a SetMute or SetVolume response,
 * actionControlResponsed rebuilds LastChange, whose entries buildLastChangeEntry formats.
 * initializeStateVariables builds the transform limits and hooks LastChange subscriptions, while
 * start creates the transform settings that stop discards, so X_SetTransforms relies on start
 * having run.
 */
package com.dortenia.mediacenter.core.dlna.service.renderingcontrol;

import com.dortenia.mediacenter.common.util.StringUtils;
import com.dortenia.mediacenter.core.dlna.service.AbstractService;
import com.dortenia.mediacenter.core.dlna.service.IPlayController;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.Transform;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformAllowedValueRange;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformItem;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformList;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformSettings;
import com.dortenia.mediacenter.core.dlna.service.renderingcontrol.object.TransformValue;
import com.dortenia.mediacenter.core.upnp.Action;
import com.dortenia.mediacenter.core.upnp.StateVariable;
import com.dortenia.mediacenter.core.upnp.UPnP;
import com.dortenia.mediacenter.core.upnp.control.ActionRequest;
import com.dortenia.mediacenter.core.upnp.control.NewSubscriptionListener;
import com.dortenia.mediacenter.core.xml.Node;
import com.dortenia.mediacenter.core.xml.Parser;
import com.dortenia.mediacenter.core.xml.ParserException;
import com.dortenia.mediacenter.core.xml.XML;
import com.dortenia.mediacenter.dlna.dmr.MediaRenderer;

import java.util.List;

public class RenderingControl extends AbstractService {
    /**
     * Limits that X_SetTransforms values are checked against, looked up by transform name. Null
     * until initializeStateVariables runs.
     */
    private TransformList            transforms;
    /**
     * Transforms accepted by X_SetTransforms. Created in start and set to null in stop, so it
     * exists only while the service runs.
     */
    private TransformSettings        transformSettings;

    /**
     * Builds the limits for the two accepted transforms: Zoom from 1 to 400 percent in steps of 20
     * with inactive value 100, and Volume from 0 to 100 in steps of 1 with inactive value 50.
     * These limits are held apart from the allowed range of the Volume state variable, which the
     * volume actions read.
     */
    private TransformList createDefaultTransforms() {
        TransformList transformList = new TransformList();

        // Zoom
        Transform transform = new Transform("Zoom");
        transform.setFriendlyName("Zoom");
        transform.setShared(false);
        TransformAllowedValueRange allowedValueRange = new TransformAllowedValueRange();
        allowedValueRange.setInactiveValue("100");
        allowedValueRange.setUnit("pct");
        allowedValueRange.setMinimum("1");
        allowedValueRange.setMaximum("400");
        allowedValueRange.setStep("20");
        transform.setAllowedValueRange(allowedValueRange);

        transformList.addTransform(transform);

        // Volume
        transform = new Transform("Volume");
        transform.setFriendlyName("Volume");
        transform.setShared(false);
        allowedValueRange = new TransformAllowedValueRange();
        allowedValueRange.setInactiveValue("50");
        allowedValueRange.setMinimum("0");
        allowedValueRange.setMaximum("100");
        allowedValueRange.setStep("1");
        transform.setAllowedValueRange(allowedValueRange);

        transformList.addTransform(transform);

        return transformList;
    }

    /**
     * Returns false when the defaults are not built yet, the name is unknown, there are no
     * values, or any value is out of range.
     */
    private boolean hasAllowedValue(Transform transform) {
        if(transforms == null) {
            return false;
        }

        // Only the incoming name is used for the lookup, so limits always come from the defaults,
        // never from the request.
        Transform curTransform = transforms.getTransform(transform.getTransformName());

        if(curTransform == null) {
            return false;
        }

        List<TransformValue> transformValueList = transform.getTransformValueList();
        if(transformValueList != null && !transformValueList.isEmpty()) {
            TransformValue transformValue;
            // The first value that isValidValue rejects fails the whole transform.
            for(int i = 0; i < transformValueList.size(); i++) {
                transformValue = transformValueList.get(i);
                if(!curTransform.isValidValue(transformValue.getValue())) {
                    return false;
                }
            }
            return true;
        }

        return false;

    }

    /**
     * Sets UPnP status 402 Invalid Args and yields false, so callers can return the call directly.
     */
    private boolean rejectInvalidArgs(Action action) {
        action.setStatus(402, "Invalid Args");
        return false;
    }

    private TransformSettings createTransformSettings() {
        return new TransformSettings();
    }

    @Override
    protected String buildLastChangeEntry(StateVariable stateVariable) {
        // Only Mute and Volume get the per-channel form. A Volume of 47 becomes <Volume
        // channel="Master" val="47"/> plus a newline, with the value escaped so quotes or angle
        // brackets cannot break the element.
        if("Mute".equals(stateVariable.getName())
                || "Volume".equals(stateVariable.getName())) {
            StringBuilder builder = new StringBuilder();

            builder.append("<");
            builder.append(stateVariable.getName());
            builder.append(" channel=\"Master\" val=\"");
            builder.append(XML.escapeXMLChars(stateVariable
                    .getValue()));
            builder.append("\"/>\n");

            return builder.toString();
        }

        return super.buildLastChangeEntry(stateVariable);
    }

    // region Action Response
    @Override
    public boolean actionControlReceived(ActionRequest request, Action action) {
        String actionName = action.getName();
        String instanceID = action.getArgumentValue("InstanceID");

        // The check runs only when the action declares an InstanceID argument, and only "0"
        // passes. An empty value or another number such as "5" gets 702, while a non-digit value
        // such as "abc" gets 402.
        if(action.getArgument("InstanceID") != null) {
            if(StringUtils.isEmptyObj(instanceID) || instanceID.matches("\\d+")) {
                if(StringUtils.isEmptyObj(instanceID) || !"0".equals(instanceID)) {
                    action.setStatus(702,
                            "Invalid InstanceID");
                    return false;
                }
            } else {
                return rejectInvalidArgs(action);
            }
        }

        // FactoryDefaults is the only preset. Selecting it changes nothing and succeeds, and any
        // other name gets 701.
        if("ListPresets".equals(actionName)) {
            action.setArgumentValue("CurrentPresetNameList",
                    "FactoryDefaults");
            return true;
        } else if("SelectPreset".equals(actionName)) {
            String presetName = action.getArgumentValue("PresetName");
            if("FactoryDefaults".equals(presetName)) {
                return true;
            }
            action.setStatus(701, "Invalid Name");
            return false;
        } else if("GetVolume".equals(actionName)) {
            return actionGetVolume(action);
        } else if("SetVolume".equals(actionName)) {
            return actionSetVolume(action);
        } else if("GetMute".equals(actionName)) {
            return actionGetMute(action);
        } else if("SetMute".equals(actionName)) {
            return actionSetMute(action);
        } else if("X_GetAllowedTransforms".equals(actionName)) {
            return actionGetAllowedTransforms(action);
        } else if("X_GetAllAvailableTransforms".equals(actionName)) {
            return actionGetAllAvailableTransforms(action);
        } else if("X_GetTransforms".equals(actionName)) {
            return actionGetTransforms(action);
        } else if("X_SetTransforms".equals(actionName)) {
            return actionSetTransforms(action);
        }

        // Action names not handled here go to the base service.
        return super.actionControlReceived(request, action);
    }

    @Override
    public boolean actionControlResponsed(ActionRequest request, Action action) {
        String actionName = action.getName();

        // After a SetMute or SetVolume response, LastChange is rebuilt so subscribers see the new
        // Mute or Volume. These two actions skip the base handling.
        if("SetMute".equals(actionName) || "SetVolume".equals(actionName)) {
            updateLastChangeStateVariable();
            return true;
        }

        return super.actionControlResponsed(request, action);
    }

    /**
     * Each of the three transform getters copies a state variable into the action argument and
     * returns whether that copy succeeded.
     */
    public boolean actionGetAllAvailableTransforms(Action action) {
        return action
                .setArgumentValueFromRelatedStateVariable("AllAllowedTransformSettings");
    }

    public boolean actionGetAllowedTransforms(Action action) {
        return action
                .setArgumentValueFromRelatedStateVariable("CurrentAllowedTransformSettings");
    }

    public boolean actionGetMute(Action action) {
        String channel = action.getArgumentValue("Channel");
        // Only the Master channel is supported. Any other channel, or a missing one, gets 402.
        if(!"Master".equals(channel)) {
            return rejectInvalidArgs(action);
        }

        int mute = 0;
        // At player volume 0, the Mute value last stored by SetMute or by a new subscription is
        // reported. Otherwise the player's own mute flag is used.
        if(getPlayController().getVolume() == 0) {
            mute = "1".equals(getStateVariableValue("Mute")) ? 1 : 0;
        } else {
            mute = getPlayController().isMute() ? 1 : 0;
        }

        action.setArgumentValue("CurrentMute", mute);

        return true;
    }

    public boolean actionGetTransforms(Action action) {
        return action
                .setArgumentValueFromRelatedStateVariable("CurrentTransformValues");
    }

    public boolean actionGetVolume(Action action) {
        String channel = action.getArgumentValue("Channel");
        if(!"Master".equals(channel)) {
            return rejectInvalidArgs(action);
        }

        // The maximum comes from the allowed range of the Volume state variable. A non-numeric
        // maximum throws NumberFormatException here.
        int maxVolume = Integer.parseInt(getStateVariable("Volume")
                .getAllowedValueRange().getMaximum());

        int volume;
        if(maxVolume > 15) {
            // scale the player's 0..15 volume to the advertised range
            double uiZoomRate = maxVolume / 15.0;
            // Adding 0.5 before the int cast rounds to the nearest value. With a maximum of 100
            // the rate is about 6.67, so player volume 15 gives 100.5, which casts to 100.
            volume = (int) (getPlayController().getVolume() * uiZoomRate + 0.5);
            // These clamps keep the result within 0 and the maximum even if the player reports a
            // volume outside its usual range.
            volume = volume <= maxVolume ? volume : maxVolume;
            volume = volume < 0 ? 0 : volume;
        } else {
            // With a maximum of 15 or less, the player volume is reported unscaled.
            volume = getPlayController().getVolume();
        }

        action.setArgumentValue("CurrentVolume", volume);
        return true;
    }

    public boolean actionSetMute(Action action) {
        String channel = action.getArgumentValue("Channel");
        if(!"Master".equals(channel)) {
            return rejectInvalidArgs(action);
        }

        boolean mute = false;
        boolean bSuccess = false;
        String desiredMute = action.getArgumentValue("DesiredMute");
        // Accepts 1, yes or true as mute and 0, no or false as unmute, with the words in any case.
        // Anything else, including a missing value, gets 402.
        if("1".equals(desiredMute) || "yes".equalsIgnoreCase(desiredMute)
                || "true".equalsIgnoreCase(desiredMute)) {
            mute = true;
        } else if("0".equals(desiredMute) || "no".equalsIgnoreCase(desiredMute)
                || "false".equalsIgnoreCase(desiredMute)) {
            mute = false;
        } else {
            return rejectInvalidArgs(action);
        }

        bSuccess = getPlayController().setMute(mute);
        // The Mute state variable changes only when the player accepts the change, so a failed
        // call leaves the evented value as it was.
        if(bSuccess) {
            setStateVariable("Mute", mute ? 1 : 0);
        }

        return bSuccess;
    }

    public boolean actionSetTransforms(Action action) {
        String desiredTransformValues = action
                .getArgumentValue("DesiredTransformValues");

        // A missing argument fails without setting any status.
        if(desiredTransformValues == null) {
            return false;
        }

        Parser parser = UPnP.getXMLParser();
        Node transformsNode;

        try {
            transformsNode = parser.parse(desiredTransformValues);

            if(TransformSettings.isTransformSettingsNode(transformsNode)) {
                TransformSettings newTransformSettings = new TransformSettings(
                        transformsNode);
                // Only the first transform in the document is applied; any others are ignored.
                if(newTransformSettings.getTransformNNodes() > 0) {
                    Transform tran = newTransformSettings.getTransform(0);
                    if(hasAllowedValue(tran)) {
                        // The accepted transform is recorded in the settings created by start and
                        // then sent to the player as a TransformItem. True is returned once it has
                        // been sent.
                        transformSettings.addOrUpdateTransform(tran);

                        TransformItem transformItem = new TransformItem(tran);
                        getPlayController().execTransform(transformItem);

                        return true;
                    }

                }
            }

        } catch(ParserException e) {
            // malformed XML is reported as a failed action
        }

        // Reached for XML that is not a settings document, a document with no transforms, a
        // refused value, or a parse error. None of these sets a status.
        return false;
    }

    public boolean actionSetVolume(Action action) {
        // The catch below turns any exception, such as a non-numeric DesiredVolume or Volume
        // maximum, into a plain false with no status code.
        try {
            String channel = action.getArgumentValue("Channel");
            if(!"Master".equals(channel)) {
                return rejectInvalidArgs(action);
            }

            String strVolume = action.getArgumentValue("DesiredVolume");
            if(StringUtils.isEmptyObj(strVolume)) {
                return rejectInvalidArgs(action);
            }

            int maxVolume = Integer.parseInt(getStateVariable("Volume")
                    .getAllowedValueRange().getMaximum());
            double uiZoomRate = 1.0;
            // Requests are divided by the same rate that GetVolume multiplies by, so the two stay
            // inverse up to rounding.
            if(maxVolume > 15) {
                uiZoomRate = maxVolume / 15.0;
            }

            int volume = Integer.parseInt(strVolume);
            // The range check uses the requested value on the advertised scale, before any
            // scaling.
            if(volume < 0 || volume > maxVolume) {
                return rejectInvalidArgs(action);
            }

            // With a maximum of 100, a request of 40 divides to about 6.0, and adding 0.5 gives
            // about 6.5, which casts to player volume 6. GetVolume later turns 6 back into 40.
            boolean result = getPlayController().adjustVolume((int) (volume / uiZoomRate + 0.5));
            if(result) {
                // The state variable keeps the requested value on the advertised scale, not the
                // scaled player volume.
                setStateVariable("Volume", volume);
            }

            return result;

        } catch(Exception e) {
            return false;
        }

    }
    // endregion

    public IPlayController getPlayController() {
        // Assumes the owning device is a MediaRenderer; the cast throws otherwise.
        return ((MediaRenderer) device)
                .getPlayController();
    }

    @Override
    public String getServiceMetaXmlns() {
        return "urn:schemas-upnp-org:metadata-1-0/RCS/";
    }

    @Override
    public void initializeStateVariables() {
        // A_ARG_TYPE_InstanceID
        setStateVariable("A_ARG_TYPE_InstanceID", "0");
        // A_ARG_TYPE_Channel
        setStateVariable("A_ARG_TYPE_Channel", "Master");

        // Matches the single preset that ListPresets returns.
        setStateVariable("PresetNameList", "FactoryDefaults");

        StateVariable lastChangeStateVariable = getStateVariable("LastChange");
        // Only when LastChange exists does a new subscription trigger a refresh. Mute and Volume
        // are reloaded from the player, Volume is scaled to the advertised range, and subscribers
        // are notified even when there is no player.
        if(lastChangeStateVariable != null) {
            lastChangeStateVariable
                    .setEventListener(new NewSubscriptionListener() {
                        @Override
                        public boolean eventNewSubscriptionRecieved(
                                StateVariable stateVar) {
                            IPlayController playController = getPlayController();

                            if(playController != null) {
                                setStateVariable("Mute", playController.isMute()
                                        ? 1 : 0);

                                int volume = playController.getVolume();

                                int maxVolume = Integer
                                        .parseInt(getStateVariable("Volume")
                                                .getAllowedValueRange()
                                                .getMaximum());

                                // This scaling rounds as GetVolume does, so player volume 7 gives
                                // 47 in both.
                                if(maxVolume > 15) {
                                    double uiZoomRate = maxVolume / 15.0;
                                    volume = (int) (volume
                                            * uiZoomRate + 0.5);
                                    volume = volume <= maxVolume
                                            ? volume : maxVolume;
                                    volume = volume < 0 ? 0 : volume;
                                    setStateVariable("Volume", volume);
                                } else {
                                    // With a maximum of 15 or less, the player volume is stored
                                    // unscaled.
                                    setStateVariable("Volume", volume);
                                }
                            }

                            notifySubscribers();

                            return true;
                        }
                    });
        }

        // Until this runs, hasAllowedValue rejects every transform.
        transforms = createDefaultTransforms();
    }

    @Override
    public boolean start() {
        // The result of the base start is not used; this method returns true in every case.
        super.start();

        // Each start begins with empty settings, so transforms accepted in an earlier run do not
        // carry over. The XML text of the settings is published as X_TransformSettings.
        transformSettings = createTransformSettings();
        setStateVariable("X_TransformSettings", transformSettings.toString());
        return true;
    }

    @Override
    public boolean stop() {
        boolean result = super.stop();

        // Discards accepted transforms; the next start creates a fresh settings object.
        transformSettings = null;

        return result;
    }

}
