/*
 * Base for providers that evaluate input into results and apply them, with a shared default
 * instance created when the class is initialized.
 */
package DortaVio;

abstract class ProviderBase
{
   public static ProviderBase defaultInstance = new DefaultProvider();
   protected DbConnection context;
   protected Exception error;


   abstract boolean supports(String providerName);
   abstract void apply(ProviderResult r);
   abstract ProviderResult evaluate(ProviderInput input) throws Exception;
}
