// Cloud code. util/ParseNetwork times a POST to functions/networkCheck and reads no answer;
// the function answers the server's clock in milliseconds.
Parse.Cloud.define('networkCheck', function () {
  return Date.now();
});
