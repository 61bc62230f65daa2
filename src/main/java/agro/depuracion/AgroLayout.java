/*
 * Pattern layout whose parser is AgroParser, so %T, %u, %e and %A work; the no-argument
 * constructor uses all four.
 */
package agro.depuracion;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.PatternParser;

public class AgroLayout extends PatternLayout {

  
        public AgroLayout() {
            this("%T %u %e %A");
        }

        public AgroLayout(String pattern) {
            super(pattern);
        }

   protected
   PatternParser createPatternParser(String pattern) {
       return new AgroParser(pattern);
   }

}
