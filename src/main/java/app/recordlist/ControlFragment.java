/*
 * Shows recording status and control buttons that forward fixed message ids to a Handler supplied
 * by the host. onCreateView inflates the layout. bindControls then finds the views, wires each
 * button and draws the status once. Every button handler ends with refreshStatus, which reads the
 * application's RecordingState and writes the level, the confidence and the start and last times
 * into four text views. level and confidence are local state cycled by two buttons, and confidence
 * is also written to AppPreferences.
 */
package app.recordlist;

import settings.AppPreferences;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.valriza.tools.recordvoice.tools.DateUtils;
import eu.valriza.tools.recordvoice.tools.TMApplication;
import model.RecordingState;

public class ControlFragment extends androidx.fragment.app.Fragment
{
    private TextView statusText;
    private TextView levelText;
    private TextView confText;
    private TextView startText;

    private TMApplication app;

    /**
     * Cycles 0 to 4 and back to 0 on each level press, and is passed to levelLabel for the status
     * line.
     */
    private int level = 0;
    /**
     * Cycles empty, A, B and back to empty, and is saved under AppPreferences.nonPrefTestAd on
     * each change.
     */
    private String confidence = "";

    /**
     * Set only by the one-argument constructor; nothing else in this class assigns it.
     */
    private Handler handler = null;

    /**
     * The system rebuilds the fragment through this constructor. It has no handler, so its
     * control messages are dropped.
     */
    public ControlFragment()
    {
    }

    /**
     * All control messages go to the handler given here.
     */
    public ControlFragment(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * Needs bindControls to have set app and the four text views first; otherwise it throws
     * NullPointerException.
     */
    private void refreshStatus()
    {
        RecordingState appRecordingState = app.getRecordingState();
        String levelStr = appRecordingState.levelLabel( level );
        statusText.setText(levelStr);
        // The last time shows only HH:mm:ss, while the start time adds the yyyy-MM-dd date, giving
        // "Start=<date time> last=<time>".
        String timeStr = DateUtils.formatTimeWith(appRecordingState.lastTime(),"HH:mm:ss");
        String timeStr1 = DateUtils.formatTimeWith(appRecordingState.startTime(),"yyyy-MM-dd HH:mm:ss");
        startText.setText("Start=" + timeStr1 + " last=" + timeStr);
        // No separator is added: level 3 shows as Level3, confidence A as ConfA, and empty
        // confidence as just Conf.
        levelText.setText("Level"+level);
        confText.setText("Conf"+confidence);
    }

    // Use findViewById to bind the views in the layout to the corresponding variables
    protected void bindControls(View view, Bundle savedInstanceState)
    {
        try
        {
            // The cast needs the application to be a TMApplication. Any exception here, such as a
            // bad cast or a missing view, jumps to the empty catch, and the buttons after that
            // point stay unwired.
            app = ((TMApplication) getActivity().getApplication());
            statusText = (TextView) view.findViewById(ViewIds.controlStatusText);
            startText = (TextView) view.findViewById(ViewIds.controlStartText);
            levelText = (TextView) view.findViewById(ViewIds.controlLevelText);
            confText = (TextView) view.findViewById(ViewIds.controlConfText);

            // Find a button with the specified id ...
            FrameLayout buttonView = (FrameLayout) view.findViewById(ViewIds.statsButton);

            buttonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // sendMessage only queues the message, so this redraw can run before the host
                    // handles 108.
                    sendMessage(108);
                    refreshStatus();
                }
            });

            // Find a button with the specified id ...
            buttonView = (FrameLayout) view.findViewById(ViewIds.resetButton);
            // ... then set its click listener
            buttonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Resets the shared RecordingState directly, with no message to the host.
                    app.getRecordingState().reset();
                    refreshStatus();
                }
            });

            buttonView = (FrameLayout) view.findViewById(ViewIds.refreshButton);
            buttonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    refreshStatus();
                }
            });

            buttonView = (FrameLayout) view.findViewById(ViewIds.levelButton);
            buttonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Example: 2 becomes 3, while 4, or any value outside 0 to 3, goes back to 0.
                    if (level == 0)
                    {
                        level = 1;
                    }
                    else if (level == 1)
                    {
                        level = 2;
                    }
                    else if (level == 2)
                    {
                        level = 3;
                    }
                    else if (level == 3)
                    {
                        level = 4;
                    }
                    else
                    {
                        level = 0;
                    }
                    refreshStatus();
                }
            });

            buttonView = (FrameLayout) view.findViewById(ViewIds.confButton);
            buttonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Example: A becomes B, while B, or any other value, goes back to empty.
                    if (confidence.equals(""))
                    {
                        confidence = "A";
                    }
                    else if (confidence.equals("A"))
                    {
                        confidence = "B";
                    }
                    else
                    {
                        confidence = "";
                    }
                    // A new AppPreferences is built from the application context on each press.
                    AppPreferences appPreferences = new AppPreferences( getActivity().getApplicationContext() );
                    appPreferences.putString(AppPreferences.nonPrefTestAd, confidence);
                    refreshStatus();
                }
            });
            // The listener stays attached, but the hidden button cannot be pressed, so confidence
            // keeps its starting value here.
            buttonView.setVisibility( View.GONE );

            // Find a button with the specified id ...
            buttonView = (FrameLayout) view.findViewById(ViewIds.viewUpperJ);
            // ... then set its click listener
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both messages are queued in order, so the handler receives 109 before 110.
                    sendMessage(109);
                    sendMessage(110);
                    refreshStatus();
                }
            });
            // Find a button with the specified id ...
            buttonView = (FrameLayout) view.findViewById(ViewIds.viewUpperL);
            // ... then set its click listener
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMessage(107);
                    refreshStatus();
                }
            });


            // Find a button with the specified id ...
            buttonView = (FrameLayout) view.findViewById(ViewIds.viewUpperM);
            // ... then set its click listener
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMessage(103);
                    sendMessage(106);
                    refreshStatus();

                }
            });


            // First draw, so the text views show the current state before any press.
            refreshStatus();
        } catch (Exception ex)
        {
        }
    }

    /**
     * Messages go out with what set to msgId and arg1, arg2 and obj cleared. With a null handler,
     * obtainMessage throws NullPointerException into the empty catch.
     */
    public void sendMessage( int msgId )
    {
        try
        {
            // Pass the message id on to the handler
            final Message msg = handler.obtainMessage();
            msg.what = msgId;
            msg.arg1 = 0;
            msg.arg2 = 0;
            msg.obj = null;
            handler.sendMessage(msg);
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(MenuIds.fragmentControl, container, false);
        // Bind the views after inflating the layout
        bindControls(view, savedInstanceState);
        // Returned even if binding failed partway, so a partly wired view can be shown.
        return view;
    }
}
