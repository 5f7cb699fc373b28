package DortaVio;

/**
 * The azurelink formatter: the URL of the Azure blob named by the attribute value.
 */
public class AzureLinkFormatter extends BaseFormatter implements Formatter {

    @Override
    public String getInfo() {
        return "<rsb:info title='[rss:attr | " + StringUtils.nameOf(this) + "(account, container)]' desc='Returns the URL of the blob named by the attribute value in the container of the Azure storage account.'>" +
                "<ns prefix=Miscellaneous    name=http://www.vendor.example/formatters/misc />" +
                "<input name='account' desc='The Azure storage account.' required='true' />" +
                "<input name='container' desc='The blob container.' required='true' />" +
                "<output desc='The URL of the blob.'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String value, String[] params) throws SqlException {
        if (params.length < 2) {
            throw new SqlException(StringUtils.nameOf(this), "You must provide at least an account and a container in order to retrieve a link.");
        }
        String blob = value.startsWith("/") ? value.substring(1) : value;
        return "https://" + params[0] + ".blob.core.windows.net/" + params[1] + "/" + blob;
    }
}
