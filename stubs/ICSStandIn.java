// Stand-in for the ICS application, which can't be had here: it prints the -D properties it was
// started with (the launcher passes those of ics.jnlp) and shows them in a small window until it is closed.
import java.lang.management.ManagementFactory;

import javax.swing.JFrame;
import javax.swing.JTextArea;

public class ICSStandIn
{
    public static void main(String[] args)
    {
        StringBuilder sb = new StringBuilder();
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
        {
            if (arg.startsWith("-D"))
            {
                System.out.println("ICS stand-in property: " + arg);
                sb.append(arg).append("\n");
            }
        }
        JFrame frame = new JFrame("ICS (stand-in)");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(new JTextArea(sb.toString()));
        frame.pack();
        frame.setVisible(true);
    }
}
