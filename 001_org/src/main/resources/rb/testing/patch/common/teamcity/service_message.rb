# Writes the service messages that the IDE's test tree reads from a test run's output:
#   ##teamcity[testStarted name='test_add']
module Teamcity
  module ServiceMessage
    ESCAPES = { '|' => '||', "'" => "|'", "\n" => '|n', "\r" => '|r', '[' => '|[', ']' => '|]' }.freeze

    def self.escape(value)
      value.to_s.gsub(/[|'\n\r\[\]]/) { |c| ESCAPES[c] }
    end

    def self.service(name, attributes = {})
      text = attributes.map { |key, value| " #{key}='#{escape(value)}'" }.join
      $stdout.puts("##teamcity[#{name}#{text}]")
      $stdout.flush
    end
  end
end
