/*
 * Builds an information text and link buttons. populateInfo gathers the app name, package fields
 * from AppUtils, the Android release and API level, and the date and size of data read through
 * FileInfoReader. It fills these into the infoFormat string, turns each '#' into a line break and
 * appends the lines of the infoLines array. It then wires five buttons that open URLs, the store
 * app or a mail draft through AppUtils. Any exception ends the method early through the outer
 * empty catch.
 */
package app.recordlist;

import settings.AppPreferences;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import eu.valriza.tools.recordvoice.tools.AppUtils;
import eu.valriza.tools.recordvoice.tools.FileInfoReader;

public class InfoFragment extends androidx.fragment.app.Fragment
{

    protected void populateInfo(View view, Bundle savedInstanceState)
    {
        try
        {
            String appName = getResources().getString(StringIds.appName);
            String packageVersion = AppUtils.getPackageInfoField(getActivity(), 1);
            String packageVersionCode = AppUtils.getPackageInfoField(getActivity(), 2);
            String packageVersionDate = AppUtils.getPackageInfoField(getActivity(), 3);
            String apiLevelStr = AppUtils.intToString(android.os.Build.VERSION.SDK_INT);
            String androidRelease = android.os.Build.VERSION.RELEASE;
            // Stays "-" when no file info could be read.
            String lastUpdateStr = "-";

            AppPreferences appPreferences = new AppPreferences(getActivity());
            FileInfoReader.FileInfo fileInfo = null;
            // A failing read is swallowed and leaves fileInfo null, so the "-" placeholder is
            // kept.
            try
            {
                FileInfoReader fileInfoReader = new FileInfoReader(appPreferences);
                fileInfo = fileInfoReader.read();
            }
            catch (Exception e)
            {
            }

            try
            {
                if (fileInfo != null)
                {
                    // modifiedMinutes times 60000 gives the epoch milliseconds that DateFormat
                    // expects. The L suffix keeps the product long: 30,000,000 minutes gives
                    // 1,800,000,000,000 ms, far above the int maximum of 2,147,483,647. The text
                    // reads "yyyy-MM-dd (size)".
                    lastUpdateStr = DateFormat.format("yyyy-MM-dd", fileInfo.modifiedMinutes * 60000L).toString() +
                            " (" + AppUtils.longToString(fileInfo.size) + ")";
                }
            }
            catch (Exception e)
            {
                // Rethrown to the outer empty catch, so no text or buttons are set up.
                throw e;
            }

            // The format takes six arguments in this order, and the fourth is a fixed literal.
            final String infoText = String.format(getResources().getString(StringIds.infoFormat), appName, packageVersion,
                    packageVersionCode + " (" + packageVersionDate + ")", "2024-10-31",
                    androidRelease + " (" + apiLevelStr + ")", lastUpdateStr);

            // Example: "A#B#C" splits into three parts, which are joined as A, B and C on separate
            // lines with no trailing separator. Text without '#' passes through unchanged.
            final String[] infoTextArray = infoText.split("#");
            String infoStr = "";
            if (infoTextArray.length > 0)
            {
                for (int i = 0; i < infoTextArray.length; i++)
                {
                    if (i < infoTextArray.length - 1)
                    {
                        infoStr = infoStr + infoTextArray[i] + System.getProperty("line.separator");
                    }
                    else
                    {
                        infoStr = infoStr + infoTextArray[i];
                    }
                }
            }

            // Unlike the first block, every line here, including the last, gets a trailing
            // separator.
            final String[] infoTextArray2 = getResources().getStringArray(LayoutIds.infoLines);
            String infoStr2 = "";
            if (infoTextArray2.length > 0)
            {
                for (int i = 0; i < infoTextArray2.length; i++)
                {
                    infoStr2 = infoStr2 + infoTextArray2[i] + System.getProperty("line.separator");
                }
            }

            TextView textView = (TextView) view.findViewById(ViewIds.infoText);
            // Two separators leave one blank line between the formatted block and the array lines.
            textView.setText(infoStr + System.getProperty("line.separator") + System.getProperty("line.separator") + infoStr2);

            // Find a button with the specified id ...
            FrameLayout buttonView = (FrameLayout) view.findViewById(ViewIds.storePageButton);
            // ... then set its click listener
            buttonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // The URL is the storeWebUrl string with the package suffix appended.
                    AppUtils.openUrl(getActivity(),
                            getActivity().getResources().getString(StringIds.storeWebUrl) + AppUtils.getPackageSuffix(getActivity(), false));

                }
            });

            // Find a button with the specified id ...
            buttonView = (FrameLayout) view.findViewById(ViewIds.rateButton);
            // ... then set its click listener
            buttonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // Uses the same package suffix as the URL button, but passes it to the
                    // store-app helper instead of a web URL.
                    AppUtils.openStoreApp(getActivity(), AppUtils.getPackageSuffix(getActivity(), false));

                }
            });

            // Find a button with the specified id ...
            buttonView = (FrameLayout) view.findViewById(ViewIds.websiteButton);
            // ... then set its click listener
            buttonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // Opens the websiteUrl string resource as is, with no suffix.
                    AppUtils.openUrl(getActivity(), getResources().getString(StringIds.websiteUrl));

                }
            });

            // Find a button with the specified id ...
            buttonView = (FrameLayout) view.findViewById(ViewIds.moreAppsButton);
            // ... then set its click listener
            buttonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // Needs only the activity; no string or suffix is passed.
                    AppUtils.openStoreListing(getActivity());

                }
            });

            // Find a button with the specified id ...
            buttonView = (FrameLayout) view.findViewById(ViewIds.emailButton);
            // ... then set its click listener
            buttonView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {

                    // The last argument is an empty string.
                    AppUtils.sendMail(getActivity(), getResources().getString(StringIds.contactEmail), AppUtils.getPackageSuffix(getActivity(), false), "");

                }
            });
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(MenuIds.fragmentInfo, container, false);
        // Bind the views after inflating the layout
        populateInfo(view, savedInstanceState);
        // populateInfo swallows its own errors, so the inflated view is returned even if nothing
        // was filled in.
        return view;
    }
}
