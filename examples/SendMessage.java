// Sends one message: java -cp target/classes:CP examples/SendMessage.java WEBHOOK_URL TEXT [CHANNEL]
import org.gardelin.slack.MessagePayload;
import org.gardelin.slack.SlackClient;

public class SendMessage {
	public static void main(String[] args) throws Exception {
		final MessagePayload payload = args.length > 2
				? MessagePayload.newInstance(args[2], args[1])
				: MessagePayload.newInstance(args[1]);
		try (SlackClient client = new SlackClient(args[0])) {
			System.out.println(client.sendMessage(payload));
		}
	}
}
