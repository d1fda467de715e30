import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.lansadex.openkernel.pmb.IOKPmbGroup;
import com.lansadex.pmb.PmbService;

/**
 * Plays the host program's part: starts PMB, joins a group and sends each line of standard input to it,
 * printing every message that arrives. Arguments: application, group, message type.
 */
public class PmbExample
{
	public static void main(String[] args) throws Exception
	{
		PmbService service = new PmbService();
		service.init();
		IOKPmbGroup group = service.createApplication(args[0]).Join(args[1]);
		if (group == null)
		{
			System.err.println("Join failed: all PMB name slots are taken");
			System.exit(1);
		}
		group.RegisterHandler(args[2], message -> System.out.println(message.GetSourceName() + ": "
				+ new String(message.GetMessage(), StandardCharsets.UTF_8)));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null)
		{
			group.Send(args[2], line.getBytes(StandardCharsets.UTF_8));
		}
		// a moment for the last messages to arrive
		Thread.sleep(1000);
	}
}
